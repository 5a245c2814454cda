/*
 * Signs a user in either by UChat ID or by country code plus phone number, then loads the profile
 * and sends the user into chat or to the merchant dashboard. onCreate builds the form and starts
 * the country request that fills the phone-login spinner. The login button runs loginAsyntask,
 * whose success handler stores the tokens and starts userAsyntask for the profile. usersuccess
 * copies the profile into static fields shared through the base classes, then chooses a local
 * backup restore, a Google Drive restore or no restore. The dialog buttons and the restore and
 * download callbacks then continue into webSocketConnection.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.ammarptn.gdriverest.DriveServiceHelper;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.download_upload.DownloadDocumentGDrive;
import com.pelneno.UChatPay.chat.activity.download_upload.DownloadSuccessFully;
import com.pelneno.UChatPay.chat.activity.more.MoreActivity;
import com.pelneno.UChatPay.chat.activity.utils.FireBasePresenter;
import com.pelneno.UChatPay.chat.googledrive.ButtonState;
import com.pelneno.UChatPay.chat.googledrive.GoogleDriveConfig;
import com.pelneno.UChatPay.chat.googledrive.GoogleDriveService;
import com.pelneno.UChatPay.chat.googledrive.ServiceListener;
import com.pelneno.UChatPay.chat.helper.UChatRestore;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import static com.pelneno.UChatPay.upay.activity.intro.BaseActivity.*;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.MerchantDashboardActvityView;
import com.pelneno.UChatPay.upay.activity.ui.signup.SignUpActivityView;
import com.pelneno.UChatPay.upay.net.ApiClient;
import com.pelneno.UChatPay.upay.net.ApiInterface;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.AppProgressBar;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivityChat extends BaseActivityChat implements ServiceListener {

    //global variables
    private String getResult, getUserResult, getPassword;
    private PrefManager prefManager;
    private EditText uchatID, password, phone_number, phone_password;
    private LinearLayout uchatID_login_form, phoneNumber_login_form;
    private TextView rightTitle, txtForgotPassword;
    private ImageView uchatID_error_icon, password_error_icon, phone_error_icon, phone_password_error_icon;
    /**
     * "1" means the UChat ID form and "2" the phone form. changeView sets it, doInBackground sends
     * it as login_by, and both doInBackground and success branch on it.
     */
    private String logintypeVal = "1";
    /**
     * Holds the "code" attribute of the country picked in the spinner. success saves it to
     * preferences only after a phone-mode login.
     */
    private String selected_country = "";
    private Button uchatIDButton, phoneNumberButton, loginButton;
    private View uchatID_unselected_view, uchatID_selected_view, phone_unselected_view, phone_selected_view;
    /**
     * The tab buttons flip this flag before they call changeView: false shows the UChat ID form
     * and true shows the phone form.
     */
    boolean isSelected = false;
    /**
     * Copied from the phone field in the click handler just before the task starts. doInBackground
     * appends it to the dialing code.
     */
    private String phone_number_string = "";


    /**
     * These three lists are parallel: success1 fills them in the same loop, so index i of each
     * list describes the same country. A spinner position therefore picks the name, phone code and
     * country code by one index.
     */
    ArrayList<String> mCOUNTRY_NAME = new ArrayList<>();
    ArrayList<String> mCOUNTRY_CODE = new ArrayList<>();
    ArrayList<String> mCOUNTRY_CODE_NAME = new ArrayList<>();


    TextView txtCountyCode;
    Spinner countrySpinner;

    private ImageView loginMainBgImage;


    // UChat related stuff

    private FireBasePresenter fireBasePresenter;

    /**
     * The layout must be set before any findViewById call in initUI. fcmID is read here, before
     * the login button can be pressed, because doInBackground sends it as register_id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_chat);
        fireBasePresenter = FireBasePresenter.Companion.getINSTANCE();
        loginMainBgImage = findViewById(R.id.loginMainBgImage);
        setActiveContext(this);
        prefManager = new PrefManager(this);
        setRandomBackground();
        fcmID = getFCMTokenNewImplementation();
        initUI();
    }

    /**
     * Picks one drawable at random from random_images_array. nextInt needs a positive bound, so
     * the array must have at least one entry. getResourceId returns the default 0 for an entry
     * that is not a resource. The TypedArray is recycled once the id has been read, and a failure
     * to set the image is only printed.
     */
    private void setRandomBackground() {
        TypedArray imgs = getResources().obtainTypedArray(R.array.random_images_array);
        Random rand = new Random();
        int rndInt = rand.nextInt(imgs.length());
        int resID = imgs.getResourceId(rndInt, 0);
        imgs.recycle();
        try {
            loginMainBgImage.setImageResource(resID);
        } catch (Exception v) {
            v.printStackTrace();
        }
    }

    /**
     * The order matters. changeView touches the buttons, underline views, forms and edit texts, so
     * it runs after the init methods that look them up. initSpinner must come before getCountries,
     * because success1 sets its adapter on countrySpinner.
     */
    private void initUI() {
        initTextView();
        initLayouts();
        initImageView();
        initEdittext();
        initViews();
        initButtons();
        changeView();
        initSpinner();
        getCountries();
    }

    private void initTextView() {
        rightTitle = findViewById(R.id.rightTitle);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        // The view is stored in a TextView field but cast to EditText, so the layout must declare
        // an EditText under this id or the cast fails at runtime. Its text is the dialing code
        // read by doInBackground and success.
        txtCountyCode = (EditText) findViewById(R.id.txtCountyCode);
        // The underline flag is OR-ed into the existing paint flags, so the flags already set stay
        // on.
        rightTitle.setPaintFlags(rightTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                try {
                    // Sign-up starts with CLEAR_TOP, and finish then removes this login screen, so
                    // going back from sign-up does not return here.
                    Intent registerIntent = new Intent(LoginActivityChat.this, SignUpActivityView.class);
                    registerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(registerIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                // Unlike the sign-up link, this one does not finish the activity, so going back
                // from the forgot-password screen returns to this login form.
                Intent intent = new Intent(LoginActivityChat.this, ForgotPasswordBaseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void initLayouts() {
        uchatID_login_form = findViewById(R.id.uchatID_login_form);
        phoneNumber_login_form = findViewById(R.id.phoneNumber_login_form);
    }

    /**
     * Redraws the tabs from isSelected. Example: after the phone button sets isSelected to true,
     * logintypeVal becomes "2", the phone form and its underline show, and the UChat ID form
     * hides.
     */
    private void changeView() {
        if (!isSelected) {
            logintypeVal = "1";
            uchatIDButton.setTextColor(getResources().getColor(R.color.underline_bg));
            phoneNumberButton.setTextColor(getResources().getColor(R.color.gray_color));
            phone_selected_view.setVisibility(View.GONE);
            phone_unselected_view.setVisibility(View.VISIBLE);
            uchatID_selected_view.setVisibility(View.VISIBLE);
            uchatID_unselected_view.setVisibility(View.GONE);
            uchatID_login_form.setVisibility(View.VISIBLE);
            phoneNumber_login_form.setVisibility(View.GONE);
        } else {
            logintypeVal = "2";
            uchatIDButton.setTextColor(getResources().getColor(R.color.gray_color));
            phoneNumberButton.setTextColor(getResources().getColor(R.color.underline_bg));
            uchatID_selected_view.setVisibility(View.GONE);
            uchatID_unselected_view.setVisibility(View.VISIBLE);
            phone_selected_view.setVisibility(View.VISIBLE);
            phone_unselected_view.setVisibility(View.GONE);
            phoneNumber_login_form.setVisibility(View.VISIBLE);
            uchatID_login_form.setVisibility(View.GONE);
        }
        // Exactly one form is visible after the if/else, so each call clears the fields of the
        // hidden form only. Anything typed in the other mode is discarded when the tabs are
        // switched.
        if (uchatID_login_form.getVisibility() == View.GONE) {
            uchatID.getText().clear();
            password.getText().clear();
        }
        if (phoneNumber_login_form.getVisibility() == View.GONE) {
            phone_number.getText().clear();
            phone_password.getText().clear();
        }
    }

    private void initImageView() {
        uchatID_error_icon = findViewById(R.id.uchatID_error_icon);
        password_error_icon = findViewById(R.id.password_error_icon);
        phone_error_icon = findViewById(R.id.phone_error_icon);
        phone_password_error_icon = findViewById(R.id.phone_password_error_icon);
    }

    private void initEdittext() {
        uchatID = findViewById(R.id.uchatID);
        password = findViewById(R.id.password);
        phone_number = findViewById(R.id.phone_number);
        phone_password = findViewById(R.id.phone_password);
        uchatID.addTextChangedListener(new TextWatcher() {

            // Each watcher only hides its error icon once the field has text; none of them shows
            // it again. Only validateForm makes an icon visible, so deleting the text back to
            // empty leaves the icon hidden until the next validation.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    uchatID_error_icon.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        password.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    password_error_icon.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        phone_number.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    phone_error_icon.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
        phone_password.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    phone_password_error_icon.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    /**
     * All three buttons share one listener that dispatches on the view id. button_clicklistner is
     * a field initialised when the object is constructed, so it is already non-null when onCreate
     * reaches this method.
     */
    private void initButtons() {
        uchatIDButton = findViewById(R.id.uchatIDButton);
        phoneNumberButton = findViewById(R.id.phoneNumberButton);
        loginButton = findViewById(R.id.btnLogin);
        loginButton.setTextColor(getResources().getColor(R.color.underline_bg));
        uchatIDButton.setOnClickListener(button_clicklistner);
        phoneNumberButton.setOnClickListener(button_clicklistner);
        loginButton.setOnClickListener(button_clicklistner);
    }

    private void initViews() {
        uchatID_unselected_view = findViewById(R.id.uchatID_unselected_view);
        uchatID_selected_view = findViewById(R.id.uchatID_selected_view);
        phone_unselected_view = findViewById(R.id.phone_unselected_view);
        phone_selected_view = findViewById(R.id.phone_selected_view);

        uchatID_selected_view.setBackgroundColor(getResources().getColor(R.color.underline_bg));
        phone_selected_view.setBackgroundColor(getResources().getColor(R.color.underline_bg));
    }

    private void initSpinner() {
        countrySpinner = findViewById(R.id.countrySpinner);
        // SRC_ATOP tints the spinner background drawable, including its arrow, with the underline
        // colour.
        countrySpinner.getBackground().setColorFilter(getResources().getColor(R.color.underline_bg), PorterDuff.Mode.SRC_ATOP);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position is used as an index into the parallel lists. Example: picking
                    // item 3 puts mCOUNTRY_CODE.get(3) into the code field and
                    // mCOUNTRY_CODE_NAME.get(3) into selected_country. A bad index is only
                    // printed.
                    selected_country = mCOUNTRY_CODE_NAME.get(position);
                    txtCountyCode.setText(mCOUNTRY_CODE.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setButtons() {

    }

    /**
     * Checks only the form that is visible and stops at its first empty field. Example: with both
     * the UChat ID and the password empty, only the ID icon and hint change. The message goes into
     * the hint, which shows because that field is empty. isEmpty does not trim, so a field holding
     * only spaces passes.
     */
    private boolean validateForm() {
        uchatID_error_icon = findViewById(R.id.uchatID_error_icon);
        password_error_icon = findViewById(R.id.password_error_icon);
        phone_error_icon = findViewById(R.id.phone_error_icon);
        phone_password_error_icon = findViewById(R.id.phone_password_error_icon);

        if (uchatID_login_form.getVisibility() == View.VISIBLE) {
            if (uchatID.getText().toString().isEmpty()) {
                uchatID_error_icon.setVisibility(View.VISIBLE);
                uchatID.setHint("UChat ID cannot be empty");
                return false;
            } else if (password.getText().toString().isEmpty()) {
                password_error_icon.setVisibility(View.VISIBLE);
                password.setHint("Password cannot be empty");
                return false;
            }
        } else {
            if (phone_number.getText().toString().isEmpty()) {
                phone_error_icon.setVisibility(View.VISIBLE);
                // Html.fromHtml with a small tag renders this hint smaller than the other hints.
                phone_number.setHint(Html.fromHtml("<small>Phone Number cannot be empty</small>"));
                return false;
            } else if (phone_password.getText().toString().isEmpty()) {
                phone_password_error_icon.setVisibility(View.VISIBLE);
                phone_password.setHint("Password cannot be empty");
                return false;
            }
        }
        return true;

    }

    /**
     * The dialogs and the progress indicator use getActiveContext, so the active context is
     * pointed back at this activity every time it returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setActiveContext(this);
    }

    /**
     * Login runs only after validateForm passes. The phone text is captured before the task
     * starts, and the task then builds the request for the mode in logintypeVal. The two tab
     * buttons only set isSelected and redraw through changeView.
     */
    View.OnClickListener button_clicklistner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btnLogin:
                    if (validateForm()) {
                        singleClickOnly(v);
                        phone_number_string = phone_number.getText().toString();
                        new loginAsyntask().execute();
                    }
                    break;
                case R.id.uchatIDButton:
                    isSelected = false;
                    changeView();
                    break;
                case R.id.phoneNumberButton:
                    isSelected = true;
                    changeView();
                    break;
            }
        }
    };

    private String device_id = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The progress indicator is a shared singleton shown against this activity, so it is cancelled
     * here. Any exception from it is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            AppProgressBar.getInstance().cancelProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreExecute shows the progress indicator and makes the login button unclickable. Only the
     * error paths of onPostExecute make it clickable again. On success the button stays disabled
     * while the profile request runs.
     */
    private class loginAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            AppProgressBar.getInstance().showProgress(getActiveContext());
            loginButton.setClickable(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends sk, cid, cp, scope, login_by, device_id and register_id with either credential
            // pair. Mode "1" sends the trimmed UChat ID as uun. Mode "2" sends contact_number,
            // built from the trimmed dialing code followed by the phone text captured at click:
            // code "60" and phone "12345" give "6012345". Both modes send the password untrimmed
            // as up.
            RestClient client = new RestClient(getMainURL() + "/api/uchatpay/login");
            client.AddParam("sk", getSKChat("l1"));
            if (logintypeVal.equalsIgnoreCase("1")) {
                getPassword = password.getText().toString();
                client.AddParam("uun", uchatID.getText().toString().trim());
                client.AddParam("up", getPassword);
            } else {
                getPassword = phone_password.getText().toString();
                client.AddParam("contact_number", txtCountyCode.getText().toString().trim() + phone_number_string);
                client.AddParam("up", getPassword);
            }
            // A new random UUID is made on each attempt. webSocketConnection later stores this
            // same device_id, so the saved value comes from the last login attempt.
            String uuid = UUID.randomUUID().toString();
            device_id = uuid;
            showLOG("device_id" + device_id);
            client.AddParam("cid", getCID());
            client.AddParam("cp", getCP());
            client.AddParam("scope", "upay-user");
            client.AddParam("login_by", logintypeVal);
            client.AddParam("device_id", device_id);
            client.AddParam("register_id", fcmID);
            // A failed Execute1 is only printed, and getResponse is read anyway. A null or empty
            // body then takes the no-connection branch of onPostExecute.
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

            // optString returns "" when there is no error key, so such a body counts as success. A
            // body that is not JSON throws in the constructor and also reaches success(). There
            // its parse fails, and failed() shows the raw text.
            if (getResult != null && getResult.length() != 0) {
                JSONObject jsonobj = null;
                try {
                    jsonobj = new JSONObject(getResult);
                    String error = jsonobj.optString("error");
                    if (error.length() == 0) {
                        success(getResult);
                    } else {
                        AppProgressBar.getInstance().cancelProgress();
                        loginButton.setClickable(true);
                        String message_error = "";
                        try {
                            // The error value is parsed as an object holding a message, and the
                            // message as an object of string arrays joined by blank lines.
                            // Example: message {"uun":["a","b"],"up":["c"]} yields "a\n\nb\n\nc".
                            // If the message is not such an object, it is shown as it is.
                            String message = new JSONObject(error).getString("message");
                            try {
                                JSONObject obj = new JSONObject(message);
                                Iterator i = obj.keys();
                                String key = "";
                                while (i.hasNext()) {
                                    key = (String) i.next();
                                    JSONArray array = new JSONArray(obj.getString(key));
                                    int num = array.length();
                                    for (int n = 0; n < num; ++n) {
                                        String str = array.getString(n);
                                        if (message_error.length() == 0) {
                                            message_error += str;
                                        } else {
                                            message_error += "\n\n" + str;
                                        }
                                    }
                                }
                            } catch (Exception ee) {
                                message_error = message;
                            }
                        } catch (Exception ee) {
                            // no message in the error: failed() falls back to the generic text
                        }

                        // If no message could be taken from the error, message_error is still ""
                        // and failed() replaces it with the connection-problem text.
                        failed(message_error);
                    }
                } catch (Exception ex) {
                    success(getResult);// if the api not passing error then check and give error
                }
                super.onPostExecute(result);
            } else {
                // A null or empty body means the request produced nothing. The progress indicator
                // is cancelled, the no-connection dialog is shown and the button becomes clickable
                // again.
                AppProgressBar.getInstance().cancelProgress();
                nointernetConnection();
                loginButton.setClickable(true);
            }
        }
    }

    /**
     * Set by the Drive download callback and written to dBOthers by webSocketConnection. They stay
     * null when no Drive download has run.
     */
    String temp_dbOtherSaveTime;
    String temp_dbOtherSaveSize;

    /**
     * getString throws if access_token or refresh_token is missing, and the catch passes the raw
     * response to failed(). Both tokens go to PrefManager and dBOthers. A phone login also stores
     * the dialing code and country code. A Facebook activated-app event is logged, and the profile
     * request starts with the progress indicator still showing.
     */
    protected void success(String result) {
        try {
            JSONObject objet = new JSONObject(result);
            passAccessToken = objet.getString("access_token");
            passRefreshToken = objet.getString("refresh_token");
            prefManager.setPassaccessToken(passAccessToken);
            prefManager.setPassrefreshToken(passRefreshToken);
            prefManager.setUpgradeStatus(true);
            dBOthers.insertRecord("access_token", passAccessToken);
            dBOthers.insertRecord("refresh_token", passRefreshToken);
            if (logintypeVal.equalsIgnoreCase("2")) {
                prefManager.setCountriesCodeNumber(txtCountyCode.getText().toString().trim());
                prefManager.setCountriesCodeName(selected_country);
            }
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
            new LoginActivityChat.userAsyntask().execute();
        } catch (Exception e) {
            failed(result);
        }
    }

    /**
     * Chooses the dialog from the message text. An empty message becomes the connection-problem
     * string. Text containing "Access denied" is shown with RESEND and BACK buttons whose handlers
     * do nothing beyond the dialog's own dismissal. Any other text containing "error" is replaced
     * by the generic connection message, and anything else is shown verbatim. None of the dialogs
     * can be cancelled by tapping outside.
     */
    protected void failed(String result) {
        if (result.length() == 0 || result.equalsIgnoreCase("")) {
            result = getResources().getString(R.string.connection_problem_try_again_later);
        }
        AlertDialog alert = null;
        if (result.contains("Access denied")) {
            alert = new AlertDialog.Builder(this).setCancelable(false).setTitle(getResources().getString(R.string.app_name))
                    .setMessage(result)
                    .setPositiveButton("RESEND", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { /* This method sets what happens once the postivie button has been pressed. */
                            // not going to do anything
                        }
                    })
                    .setNegativeButton("BACK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { /* This method sets what happens once the negative button has been pressed. */
                        }
                    }).show();
        } else if (result.contains("error")) {
            alert = new AlertDialog.Builder(this).setCancelable(false).setTitle(getResources().getString(R.string.app_name))
                    .setMessage(getResources().getString(R.string.connection_problem_try_again_later))
                    .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { /* This method sets what happens once the postivie button has been pressed. */
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            alert = new AlertDialog.Builder(this).setCancelable(false).setTitle(getResources().getString(R.string.app_name))
                    .setMessage(result)
                    .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { /* This method sets what happens once the postivie button has been pressed. */
                            dialog.dismiss();
                        }
                    }).show();
        }


    }

    /**
     * A fixed, non-cancelable dialog with the connection-problem text. Its Okay handler is empty,
     * so the dialog closes only through the builder's default dismissal.
     */
    protected void nointernetConnection() {
        AlertDialog alert = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.connection_problem_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { /* This method sets what happens once the postivie button has been pressed. */
                        // not going to do anything
                    }
                }).show();
    }

    private class userAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Fetches the profile with the access token that success stored in passAccessToken.
            // That is why this task runs only after a successful login response.
            RestClient client = new RestClient(getMainURL() + "/api/user");
            client.AddHeader("Authorization", "Bearer " + passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSKChat("user"));
            try {
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getUserResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("loginDebugasd", "result :: " + getUserResult);

            if (getUserResult != null && getUserResult.length() != 0) {
                JSONObject jsonobj = null;
                try {
                    jsonobj = new JSONObject(getUserResult);
                    // Unlike the login task, getString throws when there is no error key. The
                    // outer catch then calls usersuccess, so a body without an error key is still
                    // treated as success.
                    String error = jsonobj.getString("error");
                    if (error.length() == 0) {
                        usersuccess(getUserResult);
                    } else {
                        AppProgressBar.getInstance().cancelProgress();
                        String message_error = "";
                        String message = "";
                        try {
                            // Both parses share one try block here. When the message is not an
                            // object of arrays, the raw message is shown. When the error has no
                            // message at all, message stays "", and failed() shows the generic
                            // text.
                            message = new JSONObject(error).getString("message");
                            JSONObject obj = new JSONObject(message);
                            Iterator i = obj.keys();
                            String key = "";
                            while (i.hasNext()) {
                                key = (String) i.next();
                                JSONArray array = new JSONArray(obj.getString(key));
                                int num = array.length();
                                for (int n = 0; n < num; ++n) {
                                    String str = array.getString(n);
                                    if (message_error.length() == 0) {
                                        message_error += str;
                                    } else {
                                        message_error += "\n\n" + str;
                                    }
                                }
                            }
                        } catch (Exception ee) {
                            message_error = message;
                        }

                        failed(message_error);
                    }
                } catch (Exception ex) {
                    usersuccess(getUserResult);// if the api not passing error then check and give error
                }

            } else {
                AppProgressBar.getInstance().cancelProgress();
                nointernetConnection();
            }
        }
    }

    /**
     * Parses getUserResult, which both callers also pass as the argument. data.id goes to USER_ID,
     * and data.attributes fills the shared profile fields. data, attributes and redirect_page_id
     * are required: if any is missing, the catch cancels the progress indicator, makes the button
     * clickable again and calls failed with "", which shows the connection-problem text.
     */
    protected void usersuccess(String profileDetailsJSON) {
        try {
            BaseActivity.profileDetailsJSON = profileDetailsJSON;
            JSONObject objet = new JSONObject(getUserResult);
            String data = objet.getString("data");
            JSONObject objet1 = new JSONObject(data);
            USER_ID = objet1.getString("id");
            data = objet1.getString("attributes");
            objet1 = new JSONObject(data);

            String roleId = objet1.optString("role_id");
            // An empty or missing role_id defaults to "2". webSocketConnection reads this stored
            // role to choose between the chat connection and the merchant dashboard.
            roleId = roleId.equals("") ? "2" : roleId;
            prefManager.setRoleId(roleId);
            if (objet1.has("uchat_name")) {
                uchat_name = objet1.getString("uchat_name");
            }
            if (objet1.has("uchat_status")) {
                uchat_status = objet1.getString("uchat_status");
            }
            if (objet1.has("username"))
                user_name = objet1.getString("username");
            prefManager.setMerchantName(user_name);
            if (objet1.has("phonecode"))
                user_mobile_number = objet1.getString("phonecode");
            if (objet1.has("qr_code_acc_no")) {
                accountQRCode = objet1.getString("qr_code_acc_no");
                // Keeps only the text after the first comma. Example: "abc,XYZ" becomes "XYZ".
                // With no comma, indexOf returns -1, so substring(0) keeps the whole string.
                accountQRCode = accountQRCode.substring(accountQRCode.indexOf(",") + 1);
            }
            if (objet1.has("account_type"))
                prefManager.setAccountType(objet1.getString("account_type"));
            if (objet1.has("wallet_activated")) {
                // Boolean.parseBoolean is true only for "true", ignoring case; any other text,
                // including "1", gives false.
                prefManager.setActiveWallet(Boolean.parseBoolean(objet1.getString("wallet_activated")));
            }
            if (objet1.has("local")) {
                // "1" sets the flag to true and any other value sets it to false. When the key is
                // absent, the stored preference is left unchanged.
                if (objet1.getString("local").equals("1"))
                    prefManager.setIsMalaysian(true);
                else
                    prefManager.setIsMalaysian(false);
            }
            if (objet1.has("account_number"))
                dBOthers.insertRecord("account_number", objet1.getString("account_number"));
            if (objet1.has("contact_type") && objet1.has("phone_number")) {
                String contactType = objet1.getString("contact_type");
                String phoneNumber = objet1.getString("phone_number");
                // phoneNumberTAC is set only when contact_type is "Mobile", ignoring case; other
                // contact types leave it as it was.
                if (contactType.equalsIgnoreCase("Mobile"))
                    phoneNumberTAC = phoneNumber;
            }
            if (objet1.has("payment_methods")) {
                // The four bank lists are cleared only when payment_methods is present. An empty
                // string means there are no methods. If an item is missing a field, the
                // JSONException stops the loop and leaves the entries added so far.
                try {
                    USerBankID.clear();
                    UserBankName.clear();
                    UserBankImage.clear();
                    UserBankCode.clear();
                    if (!objet1.getString("payment_methods").equals("")) {
                        JSONArray jsonArray = objet1.getJSONArray("payment_methods");
                        for (int key = 0; key < jsonArray.length(); key++) {
                            JSONObject jsonImgObject = jsonArray.getJSONObject(key);
                            USerBankID.add(jsonImgObject.getString("id"));
                            UserBankName.add(jsonImgObject.getString("name"));
                            UserBankImage.add(jsonImgObject.getString("image"));
                            UserBankCode.add(jsonImgObject.getString("code"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //To add add_method in user detail page.
            USerBankID.add("99999");
            // These sentinel entries are appended after the server entries on every successful
            // pass through this point.
            UserBankName.add("Add Image");
            UserBankImage.add("rectangle_30");
            UserBankCode.add("code");

            // redirect_page_id goes both to preferences and to checkLogin. The login identity,
            // phone and password are then copied into the fields that webSocketConnection writes
            // to dBOthers.
            data = objet1.getString("redirect_page_id");
            prefManager.setRedirectPageId(data);
            checkLogin = data;
            userID = user_name;
            phoneNumberID = user_mobile_number;
            userPassword = getPassword;
            // backup_chat 0 connects at once with no restore. A non-zero value asks about a Drive
            // restore when online. Offline, the local restore is offered only if an encrypted
            // backup zip for this user exists under the backup folder; otherwise it connects
            // directly. Without the key, online goes to the Drive prompt and offline connects
            // directly.
            if (objet1.has("backup_chat")) {
                int backup = objet1.getInt("backup_chat");
                if (backup == 0) {
                    webSocketConnection("1");
                } else {
                    // The local backup folder is the external storage path followed by
                    // "/UChatBackup/Backups".
                    String destination = Environment.getExternalStorageDirectory().getPath() + File.separator + "UChatBackup" + File.separator + "Backups";
                    if (intenetConnectionOn) {
                        cont(uchat_name, uchat_status);
                    } else {
                        if (UChatRestore.Companion.checkIfUserZipBackupEncryptedExists(destination, userID)) {
                            showRestoreDialog(uchat_name, uchat_status);
                        } else {
                            webSocketConnection("0");
                        }
                    }
                }
            } else {
                if (intenetConnectionOn) {
                    cont(uchat_name, uchat_status);
                } else {
                    webSocketConnection("0");
                }
            }

        } catch (Exception e) {

            String st = e.getMessage();
            AppProgressBar.getInstance().cancelProgress();
            loginButton.setClickable(true);
            failed("");
        }

    }

    /**
     * Cancels the progress indicator before it asks. Yes shows the progress indicator again and
     * starts the Drive sign-in and download path. No shows it again and connects with flag "1".
     * The dialog is built on getActiveContext and cannot be cancelled.
     */
    private void cont(String uchat_name, String uchat_status) {
        AppProgressBar.getInstance().cancelProgress();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActiveContext());
        alertDialog.setMessage("Do you want to restore your chat?");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Yes", (dialog, which) -> {
            dialog.dismiss();
            AppProgressBar.getInstance().showProgress(getActiveContext());
            onLoginDrive();
        });
        alertDialog.setNegativeButton("No", (dialog, which) -> {
            dialog.dismiss();
            AppProgressBar.getInstance().showProgress(getActiveContext());
            webSocketConnection("1");
        });
        alertDialog.create().show();
    }

    /**
     * The flag is used only in the log line. The role stored by usersuccess decides the path: role
     * "2" writes the login identity, chat profile, Drive backup time and size, and a not-connected
     * socket state into dBOthers, deletes the directory from getDatabasePath() if it exists, then
     * connects the web socket. Any other role opens the merchant dashboard and finishes this
     * screen.
     */
    private void webSocketConnection(String flag) {
        if (PrefManager.getRoleId().equalsIgnoreCase("2")) {
            try {
                LoginFirstTime = true;
                showLOG("Login : " + flag);
                dBOthers.deleteAllRecord();
                dBOthers.insertRecord("UserID", userID);
                dBOthers.insertRecord("PhoneNumber", user_mobile_number);
                dBOthers.insertRecord("DeviceID", device_id);
                dBOthers.insertRecord("Password", userPassword);
                // Each chat key is deleted before it is inserted, so one value is written per key.
                dBOthers.deleteRecord(userName_chat);
                dBOthers.insertRecord(userName_chat, loginUsername);
                dBOthers.deleteRecord(displayName_chat);
                dBOthers.insertRecord(displayName_chat, uchat_name);
                dBOthers.deleteRecord(status_chat_other);
                dBOthers.insertRecord(status_chat_other, uchat_status);
                dBOthers.deleteRecord(email_chat);
                dBOthers.insertRecord(email_chat, "");
                dBOthers.deleteRecord(backupFileDateTime);
                dBOthers.insertRecord(backupFileDateTime, temp_dbOtherSaveTime);
                dBOthers.deleteRecord(backupFileSize);
                dBOthers.insertRecord(backupFileSize, temp_dbOtherSaveSize);
                dBOthers.deleteRecord(connectedSocketString);
                dBOthers.insertRecord(connectedSocketString, webSocket_NotConnected);
                // The directory from getDatabasePath() is deleted before connecting, so the
                // connection starts without that directory.
                if (getDatabasePath().exists())
                    MoreActivity.deleteRecursive(getDatabasePath());
                WebSocket.connectWebSocket("login");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            startActivity(new Intent(getActiveContext(), MerchantDashboardActvityView.class));
            finish();
        }
    }

    /**
     * Offered only offline when a local backup zip exists. Yes runs the local restore, which goes
     * to the Drive prompt when it completes or connects with "0" on error. No skips the local
     * restore and goes straight to the Drive prompt.
     */
    private void showRestoreDialog(String uchat_name, String uchat_status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivityChat.this);
        builder.setMessage("Do you want to restore your chat?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", (dialog, which) -> {
            dialog.dismiss();
            initRestore();
        });
        builder.setNegativeButton("No", (dialog, which) -> {
            dialog.dismiss();
            cont(uchat_name, uchat_status);
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Runs the countries request on the io scheduler and delivers results on the main thread.
     * onNext keeps the body text, and onCompleted checks it after the stream ends. onError passes
     * an HTTP error body to checkResponse and shows the no-connection dialog for anything else.
     * The progress indicator is cancelled on both end events.
     */
    public void getCountries() {

        try {
            AppProgressBar.getInstance().showProgress(LoginActivityChat.this);
            ApiClient.getApiClient().create(ApiInterface.class).callCountriesAPI(AppConfig.Companion.getPRODUCTION_URL() + "/api/countries", "application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                String productListResponseModel = "";

                @Override
                public void onCompleted() {
                    AppProgressBar.getInstance().cancelProgress();
                    if (productListResponseModel == null || productListResponseModel.length() == 0) {
                        Utility.Companion.getInstance().nointernetConnection(LoginActivityChat.this);
                    } else
                        checkResponse(productListResponseModel);
                }

                @Override
                public void onError(Throwable e) {
                    AppProgressBar.getInstance().cancelProgress();
                    try {
                        if (e instanceof HttpException) {
                            // An IOException while reading the error body is only printed; the
                            // progress indicator is already cancelled and no dialog appears.
                            String body = ((HttpException) e).response().errorBody().string();
                            checkResponse(body);
                        } else {
                            Utility.Companion.getInstance().nointernetConnection(LoginActivityChat.this);
                        }
                    } catch (IOException d) {
                        d.printStackTrace();
                    }
                }

                @Override
                public void onNext(ResponseBody modelResponse) {
                    try {

                        productListResponseModel = modelResponse.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same error layout as the login response. A body without an error key throws at
     * getString and is handed to success1, as is any body that is not JSON. Error bodies are
     * joined into one message for BaseActivity.failedAlert, together with the raw response.
     */
    public void checkResponse(String productListResponseModel) {
        String message_error = "";
        if (productListResponseModel == null || productListResponseModel.length() == 0) {
            Utility.Companion.getInstance().nointernetConnection(LoginActivityChat.this);
        } else {
            JSONObject jsonobj = null;
            String str;
            try {
                //{"error":"{\"products\":[\"Access denied!\"]}"}
                jsonobj = new JSONObject(productListResponseModel);
                String error = jsonobj.getString("error");
                if (error.length() == 0) {
                    success1(productListResponseModel);
                } else {
                    AppProgressBar.getInstance().cancelProgress();
                    try {
                        String message = new JSONObject(error).getString("message");
                        try {
                            JSONObject obj = new JSONObject(message);
                            Iterator i = obj.keys();
                            String key = "";
                            while (i.hasNext()) {
                                key = (String) i.next();
                                JSONArray array = new JSONArray(obj.getString(key));
                                int num = array.length();

                                for (int n = 0; n < num; ++n) {
                                    str = array.getString(n);
                                    if (message_error.length() == 0) {
                                        message_error += str;
                                    } else {
                                        message_error += "\n\n" + str;
                                    }
                                }
                            }
                        } catch (Exception ee) {
                            message_error = message;
                        }
                    } catch (Exception ee) {
                        // no message in the error: the alert gets an empty message text
                    }
                    // failedAlert receives both the joined message, which may be "", and the full
                    // response text.
                    BaseActivity.failedAlert(LoginActivityChat.this, message_error, productListResponseModel);
                }
            } catch (Exception ex) {
                success1(productListResponseModel);// if the api not passing error then check and give error
            }
        }
    }

    /**
     * Clears and refills the three parallel lists from data[i].attributes: name, phonecode and
     * code. A JSONException stops the loop before setAdapter, so the spinner's adapter is not set
     * on this call.
     */
    protected void success1(String result) {
        mCOUNTRY_NAME.clear();
        mCOUNTRY_CODE.clear();
        mCOUNTRY_CODE_NAME.clear();
        try {

            JSONObject objet = new JSONObject(result);
            String data = objet.getString("data");

            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject objet1 = array.getJSONObject(i);
                String attributes = objet1.getString("attributes");
                JSONObject objet2 = new JSONObject(attributes);

                mCOUNTRY_NAME.add(objet2.getString("name"));
                mCOUNTRY_CODE.add(objet2.getString("phonecode"));
                mCOUNTRY_CODE_NAME.add(objet2.getString("code"));
            }

            // The adapter keeps a reference to mCOUNTRY_NAME itself, not a copy, so it reads the
            // same list that success1 clears and refills.
            CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(LoginActivityChat.this, mCOUNTRY_NAME);
            countrySpinner.setAdapter(customSpinnerAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both methods build a new TextView on every call and ignore the view offered for reuse. The
     * closed spinner uses the Montserrat typeface at 18dip, while the drop-down rows use the
     * default typeface at 16dip. setPadding takes pixels, not dip.
     */
    private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        /**
         * ResourcesCompat.getFont loads the font resource when the adapter is created.
         */
        Typeface typeface = ResourcesCompat.getFont(LoginActivityChat.this, R.font.montserrat_regular_0);
        private final Context activity;
        private ArrayList<String> countryNames;

        public CustomSpinnerAdapter(Context context, ArrayList<String> countryNames) {
            this.countryNames = countryNames;
            activity = context;
        }

        public int getCount() {
            return countryNames.size();
        }

        public Object getItem(int i) {
            return countryNames.get(i);
        }

        public long getItemId(int i) {
            // The item id is the position itself, matching the index into the parallel country
            // lists.
            return (long) i;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            TextView txt = new TextView(LoginActivityChat.this);
            txt.setPadding(30, 16, 16, 16);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            txt.setGravity(Gravity.LEFT);
            txt.setText(countryNames.get(position));
            txt.setTextColor(getResources().getColor(R.color.underline_bg));
            return txt;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(LoginActivityChat.this);
            txt.setGravity(Gravity.LEFT);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            txt.setPadding(30, 16, 10, 16);
            txt.setTypeface(typeface);
            txt.setText(countryNames.get(i));
            txt.setTextColor(getResources().getColor(R.color.underline_bg));
            return txt;
        }
    }

    // variables required for chatLogin
    String uchat_name = "", uchat_status = "";
    private static final String TAG = "MainActivity";

    private GoogleSignInClient mGoogleSignInClient;
    private GoogleDriveService googleDriveService;
    private DriveServiceHelper mDriveServiceHelper;
    private DownloadDocumentGDrive downloadDocumentGDrive;
    /**
     * Lets onActivityResult tell the Google sign-in result apart from results it forwards to
     * googleDriveService.
     */
    private static final int REQUEST_CODE_SIGN_IN = 100;
    private static String zipPath= "";

    /**
     * Starts as LOGGED_OUT, and loggedIn changes it to LOGGED_IN.
     */
    private ButtonState state = ButtonState.LOGGED_OUT;


    /**
     * Configures GoogleDriveService with the PDF and Word MIME types and registers this activity
     * as its ServiceListener. checkLoginStatus then leads to the callbacks below: loggedIn opens
     * the file picker, and fileDownloaded starts the restore.
     */
    private void initGoogleDrive() {
        List<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("application/pdf");
        mimeTypes.add("application/msword");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        googleDriveService = new GoogleDriveService(LoginActivityChat.this, new GoogleDriveConfig(
                "google drive",
                mimeTypes));
        googleDriveService.setServiceListener(this);
        googleDriveService.checkLoginStatus();
    }

    // function to initialize restore
    private void initRestore() {
        // Restores the local backup for userID. On completion the user is still asked about the
        // Drive restore through cont. On error the chat connects with flag "0".
        new UChatRestore().initRestore(userID, new UChatRestore.OnRestoreCompleted() {
            @Override
            public void onCompleted() {
                Log.d("restorefileworker", "restore task completed");
                cont(uchat_name, uchat_status);
            }

            @Override
            public void onError() {
                webSocketConnection("0");
            }
        });
    }

    @Override
    public void loggedIn() {
        Log.d("googledrivedebug", "google drive logged in");
        state = ButtonState.LOGGED_IN;
        googleDriveService.pickFiles(null);
    }

    @Override
    public void fileDownloaded(File file) {
        initRestore();
    }

    @Override
    public void cancelled() {
        Log.d("googledrivedebug", "file download cancelled");
        AppProgressBar.getInstance().cancelProgress();
    }

    @Override
    public void handleError(Exception exception) {
        Log.d("googledrivedebug", "file download error :: " + exception);
        AppProgressBar.getInstance().cancelProgress();
    }


    /**
     * Results other than the sign-in request are forwarded to googleDriveService. A sign-in that
     * succeeds with data goes to handleSignInResult. A cancelled or empty sign-in connects with
     * flag "2", without restoring.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode != REQUEST_CODE_SIGN_IN) {
            Log.d("googledrivedebug", "request code :: " + requestCode);
            googleDriveService.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            handleSignInResult(data);
        } else {
            webSocketConnection("2");
        }
    }

    /**
     * A cached Google account skips the sign-in screen and goes straight to building the Drive
     * helper and downloading. Without one, the sign-in screen is started.
     */
    protected void onLoginDrive() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        if (account == null) {
            signIn();
        } else {
            mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(getApplicationContext(), account, "appName"));
            downLoadFile();

        }
    }

    /**
     * Any exception while building the client or starting the sign-in is swallowed, so neither the
     * sign-in screen nor a connection follows.
     */
    private void signIn() {
        try {
            mGoogleSignInClient = buildGoogleSignInClient();
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
        } catch (Exception e) {

        }
    }

    /**
     * Requests the Drive file scope and the email address. Any exception makes it return null.
     */
    private GoogleSignInClient buildGoogleSignInClient() {
        try {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Drive.SCOPE_FILE)
                            .requestEmail()
                            .build();
            return GoogleSignIn.getClient(getApplicationContext(), signInOptions);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On success the Drive helper is built for the signed-in account and the download starts. On
     * failure the chat connects with flag "2".
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        Log.d(TAG, "Signed in as " + googleSignInAccount.getEmail());
                        mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(getApplicationContext(), googleSignInAccount, "appName"));
                        Log.d(TAG, "handleSignInResult: " + mDriveServiceHelper);
                        downLoadFile();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to sign in.", e);
                        webSocketConnection("2");
                    }
                });

    }

    private void downLoadFile() {
        // Without a Drive helper there is nothing to download from, so it returns without
        // connecting.
        if (mDriveServiceHelper == null)
            return;
        downloadDocumentGDrive = new DownloadDocumentGDrive(mDriveServiceHelper);
        // For userID "u1": the local target is "<external storage>/u1.zip", authStringId is
        // "u1_1.zip" and DriveFileID2 is "u1.zip".
        String destinationPath = Environment.getExternalStorageDirectory().toString() + "/" +userID+".zip";
        String fileLocationGDRIVE = Environment.getExternalStorageDirectory().toString();
        String authStringId = userID+"_1.zip" ;
        String DriveFileID2 =userID+".zip" ;
        String auth_key_string = "123456";
        String IVstring = "123456";

        downloadDocumentGDrive.createDriveUpload(destinationPath, fileLocationGDRIVE, authStringId, DriveFileID2, auth_key_string, IVstring, new DownloadSuccessFully() {
            @Override
            public void onFileSuccessfullyDownload(String key, String dbOtherSaveTime, String dbOtherSaveSize) {
                // Kept so webSocketConnection can store the backup time and size in dBOthers.
                temp_dbOtherSaveTime = dbOtherSaveTime;
                temp_dbOtherSaveSize = dbOtherSaveSize;
                // Environment.getDataDirectory() is "/data", so the target becomes
                // "/data/data/com.pelneno.UChatPay/databases".
                String GoogleDriverlibIconDir = Environment.getDataDirectory().getPath() + Environment.getDataDirectory().getPath() + File.separator + "com.pelneno.UChatPay" + File.separator + "databases";
                String newDBDirPath = Environment.getExternalStorageDirectory().getPath() + "/UChat/database";
                try {

                    // If the folder is missing, listFiles returns null, the loop throws, and the
                    // catch connects with flag "4".
                    for (File file : (new File(newDBDirPath)).listFiles()) {
                        File fileCopy = new File(GoogleDriverlibIconDir + "/" + file.getName());

                        try (FileInputStream fileIs = new FileInputStream(file);
                             FileOutputStream fileOs = new FileOutputStream(fileCopy)) {

                            FileChannel fileInChannel = fileIs.getChannel();
                            FileChannel fileOutChannel = fileOs.getChannel();
                            // Copies the whole file from position 0 into the same-named file in
                            // the app's databases directory. Existing files are overwritten, and
                            // try-with-resources closes both streams.
                            fileOutChannel.transferFrom(fileInChannel, 0, fileInChannel.size());
                        }
                    }
                    // Reached only after every file has been copied.
                    webSocketConnection("3");
                } catch (Exception b) {
                    b.printStackTrace();
                    webSocketConnection("4");
                }

            }

            @Override
            public void onFailureListener(String errorString) {
                // A failed download still connects, with flag "5", and does not restore.
                webSocketConnection("5");
            }
        });
    }

}
