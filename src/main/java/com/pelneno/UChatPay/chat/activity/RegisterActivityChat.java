/*
 * Runs a multi-step account sign-up inside one activity by showing and hiding six RelativeLayout
 * panels instead of starting new screens. The shared Next button moves the form forward. On the
 * first panel it checks the phone number with the server, requests a TAC, then confirms the TAC;
 * on the profile panel it checks that the email and ID are free and posts the sign-up. A
 * successful sign-up stores the returned tokens, fetches the user profile, copies profile and
 * credential values into static fields and the local record store, and opens the web socket. Each
 * AsyncTask writes its server reply into a private String field in its background step and reads
 * it back in onPostExecute, and the Next button's label ("NEXT" or "CONFIRM") records which half
 * of the phone step the user is in.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.Register.SecurityImageAdapter;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.intro.MainLogin;
import com.pelneno.UChatPay.upay.net.ApiClient;
import com.pelneno.UChatPay.upay.net.ApiInterface;
import com.pelneno.UChatPay.upay.old.adapter.SecurityImagesObject;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.AppProgressBar;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;
import com.jesusm.kfingerprintmanager.KFingerprintManager;
import com.rilixtech.CountryCodePicker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Each nested class here is an inner class, so the tasks and listeners read and write this
 * activity's fields directly instead of passing values around.
 */
public class RegisterActivityChat extends AppCompatActivity {

    /**
     * Security image entries from the server, filled by getSecurityImagesAsyntask.
     * GridViewItemClickListener indexes this list by grid position, so its order must match what
     * the adapter shows.
     */
    ArrayList<SecurityImagesObject> imageItems = new ArrayList<>();
    /**
     * Set only by the country dialog in CountryOnClickListener, to the chosen model's id.
     */
    String getNationalityCode = "";
    /**
     * Id of the picked security image. validationForm4 treats the empty default as "nothing picked
     * yet".
     */
    String getImageCode = "";
    AppCompatEditText countryCode;
    String country_code;
    /**
     * The six form steps. NextOnClickListener and the header back icon take the first visible one,
     * tested in order rl_one to rl_six, as the current step.
     */
    RelativeLayout rl_one, rl_two, rl_three, rl_four, rl_five, rl_six;
    TextView txtSignIn, txtprivacypolicy, txttermsofservice;
    EditText pinEntry, pinEntryConfirm, txt_fullname, txt_username, txt_email, txt_password, txt_repassword, txt_tac_number, txt_phone_number, et_displayname;
    EditText txt_transaction_pin, txt_transaction_pin1;
    TextView txt_disp_err, txt_uchatid_err, txt_email_err, txt_conpassword_err, txt_password_err, txt_password_rule;
    TextView txtCountyCode;
    RelativeLayout relativeIncorrectTac, relativeTacNumber;
    Button bnt_next, bnt_yes, bnt_no;
    TextView txtResend, txtTimerText, txtUsernameError, txtEmailError, txtPasswordError, txtRepasswordError, txt_request_tac, txtTacError, txt_error_number;
    Spinner countrySpinner, localSpinner;
    GridView gv_security_image;
    LinearLayout ll_fingure_print, linerPin1, linerPin2;
    CheckBox chk_terms_and_condition;
    RadioButton chk_year;
    CountryCodePicker ccp;
    String confirmPhoneNumaber;
    /**
     * Phone number sent to the server. getTacPressButton sets it to the country code followed by
     * the typed digits; verifyPhoneNumberAsyntask then cuts it to the part after its "+". The TAC
     * request, TAC confirm and sign-up all read it afterwards.
     */
    String getMphoneNumber;
    SecurityImageAdapter securityImageAdapter;
    private PrefManager prefManager;
    private ProgressDialog pVerifyNumberProgress, pVerifyUpayIDProgress;
    private ProgressDialog pContactsTACProgress;
    private FrameLayout headerHeader;
    private ImageView iconleft, iconRight;
    private TextView rightTitle;
    private ImageView centerTitle;
    private View header;
    private int dialogTheme;
    private ImageView signupMainBgImage;
    /**
     * Country code name (the "code" attribute) of the current country spinner choice, saved to
     * preferences after sign-up.
     */
    String selected_country = "";
    /**
     * Outcome of the last availability check in verifyUpayIDAsyntask; true means the server did
     * not report that value as taken.
     */
    boolean email_id_check, upay_id_check;
    /**
     * Push token read in onCreate and sent as register_id with the sign-up.
     */
    public static String fcmID;
    /**
     * fingurePrint becomes "true" only after a fingerprint match on the fingerprint panel.
     * pinNumber holds the first transaction PIN once it reaches six characters, for the confirm
     * field to compare against.
     */
    String fingurePrint = "false", pinNumber = "";
    /**
     * Parallel lists: entry i of mCOUNTRY_NAME, mCOUNTRY_CODE and mCOUNTRY_CODE_NAME describe the
     * same country, because success1 adds to all three in the same loop step. mLocalFlag holds the
     * two nationality choices.
     */
    ArrayList<String> mCOUNTRY_NAME = new ArrayList<>(),
        mCOUNTRY_CODE = new ArrayList<>(), mCOUNTRY_CODE_NAME = new ArrayList<>(), mLocalFlag = new ArrayList<>();

    PhoneNumberUtil phoneUtil;

    /**
     * Raw reply bodies, one per request kind, each written in a task's doInBackground and read in
     * that task's onPostExecute. getResult is shared by the security image, sign-up and TAC
     * confirm tasks.
     */
    private String getResult, getPhoneNumberResult, getUpayIDResult, getUserResult, getTACResult;

    /**
     * Matches a single optional "0". leadingZeros uses it to tell whether a number begins with
     * zero.
     */
    private final Pattern pattern = Pattern.compile("[0]{0,1}");
    /**
     * Nationality value posted with the sign-up. The nationality spinner listener replaces this
     * default with "600" for the first choice and "601" for the second.
     */
    public String mLocalID = "malaysian";

    /**
     * A random UUID made for each sign-up attempt and later saved under "DeviceID".
     */
    private String device_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including those inside initUI.
        setContentView(R.layout.activity_register_chat);

        signupMainBgImage = findViewById(R.id.signupMainBgImage);

        // Registers this activity as the active context; userfailed and the security image task
        // take their dialog titles' resources from it.
        BaseActivityChat.setActiveContext(RegisterActivityChat.this);

        prefManager = new PrefManager(this);

        phoneUtil = PhoneNumberUtil.getInstance();

        // Emptied before initUI, which calls initSpinner to add the two nationality choices.
        // Clearing it afterwards would leave that spinner with no items.
        mLocalFlag.clear();

        //Set random background image
        setRandomBackground();

        fcmID = BaseActivityChat.getFCMTokenNewImplementation();

        // initUI must run before setListeners and the picker registration below, because both use
        // views that initUI looks up. Calling them first would dereference null fields.
        initUI();
        setListeners();
        // The security image task appends to this list, so it starts empty here.
        imageItems.clear();
        ccp.registerPhoneNumberTextView(countryCode);

        // Loads the bundled country list into the shared BaseActivity.countryMasterModels, which
        // feeds CountryOnClickListener's dialog. Failures are swallowed. If the asset text does
        // not parse, the clear is never reached and the old list stays. If one entry fails, the
        // list keeps the entries added before it.
        try {
            JSONObject object = new JSONObject(BaseActivity.loadJSONFromAsset());
            JSONArray object1 = object.getJSONArray("data");
            BaseActivity.countryMasterModels.clear();
            for (int i = 0; i < object1.length(); i++) {
                JSONObject object2 = object1.getJSONObject(i);
                BaseActivity.countryMasterModels.add(BaseActivity.getCountryListObject(this, object2.toString()));
            }
        } catch (Exception e) {
            String s = e.getMessage();
        }

        // Without a connection neither the security images nor the country list are requested, and
        // nothing else in this class requests them later, so the country spinner stays empty.
        if (isNetworkAvailable()){
            new getSecurityImagesAsyntask().execute();

            //Get Countries
            getCountries();
        }

    }

    /**
     * True only when there is an active network and it reports connected. getActiveNetworkInfo is
     * called twice, and each call reads the current state.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Picks a random drawable from random_images_array. nextInt(length) gives 0 to length-1, so
     * with five images any index from 0 to 4 can come up. An empty array would make nextInt throw
     * IllegalArgumentException outside the try. The TypedArray can be recycled before the image is
     * set because resID is already a plain int.
     */
    private void setRandomBackground() {
        //Reading background images from array
        TypedArray imgs = getResources().obtainTypedArray(R.array.random_images_array);
        Random rand = new Random();
        int rndInt = rand.nextInt(imgs.length());
        int resID = imgs.getResourceId(rndInt, 0);
        imgs.recycle();
        try {
            signupMainBgImage.setImageResource(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every view the rest of the class uses and must run before setListeners. The
     * spinners are set up first, through initSpinner.
     */
    public void initUI() {
        initSpinner();

        txttermsofservice = findViewById(R.id.txttermsofservice);
        txtprivacypolicy = findViewById(R.id.txtprivacypolicy);

        ccp = (CountryCodePicker) findViewById(R.id.ccp);

        rl_one = (RelativeLayout) findViewById(R.id.rl_one);
        countryCode = (AppCompatEditText) findViewById(R.id.countryCode);
        txt_phone_number = (EditText) findViewById(R.id.txt_phone_number);
        txt_tac_number = (EditText) findViewById(R.id.txt_tac_number);

        txtSignIn = (TextView) findViewById(R.id.txt_sign_up_button);
        txtResend = (TextView) findViewById(R.id.txt_resend);
        // The Next button is enabled only while the TAC field holds six or more characters.
        txt_tac_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Example: typing the sixth digit of "123456" enables Next, and deleting one
                // disables it again.
                if (s.length() < 6) {
                    bnt_next.setEnabled(false);

                } else {

                    bnt_next.setBackground(RegisterActivityChat.this.getResources().getDrawable(R.drawable.country_spinner_bg_enabled));
                    bnt_next.setEnabled(true);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txt_request_tac = (TextView) findViewById(R.id.txt_request_tac);

        rl_two = (RelativeLayout) findViewById(R.id.rl_two);
        txt_transaction_pin = (EditText) findViewById(R.id.txt_transaction_pin);
        txt_transaction_pin1 = (EditText) findViewById(R.id.txt_transaction_pin1);

        rl_three = (RelativeLayout) findViewById(R.id.rl_three);
        txt_fullname = (EditText) findViewById(R.id.txt_fullname);
        txt_username = (EditText) findViewById(R.id.txt_username);
        txt_email = (EditText) findViewById(R.id.txt_email);
        txt_password = (EditText) findViewById(R.id.txt_password);
        txt_repassword = (EditText) findViewById(R.id.txt_repassword);
        txt_password_rule = (TextView) findViewById(R.id.passwordrules);

        // Rejects any whitespace typed into the password fields
        InputFilter filter = new InputFilter() {
            // Runs on each insert. If any character in the inserted range is whitespace, the whole
            // insert is dropped, so pasting "ab cd" adds nothing. Returning null keeps the
            // inserted text as typed.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };
        // One filter instance serves both fields; it keeps no state between calls.
        txt_password.setFilters(new InputFilter[] { filter });
        txt_repassword.setFilters(new InputFilter[] { filter });

        rl_four = (RelativeLayout) findViewById(R.id.rl_four);
        gv_security_image = (GridView) findViewById(R.id.gv_security_image);

        rl_five = (RelativeLayout) findViewById(R.id.rl_five);
        bnt_yes = (Button) findViewById(R.id.btn_yes);
        bnt_no = (Button) findViewById(R.id.btn_no);
        ll_fingure_print = (LinearLayout) findViewById(R.id.ll_fingure_print);

        rl_six = (RelativeLayout) findViewById(R.id.rl_six);
        chk_year = (RadioButton) findViewById(R.id.chk_year);
        chk_terms_and_condition = (CheckBox) findViewById(R.id.chk_terms_and_condition);
        bnt_next = (Button) findViewById(R.id.bnt_next);
        // Stays disabled until the phone watcher or the TAC watcher enables it.
        bnt_next.setEnabled(false);
        txt_error_number = (TextView) findViewById(R.id.txt_error_number);
        relativeTacNumber = (RelativeLayout) findViewById(R.id.relative_tac_number);
        txtTacError = (TextView) findViewById(R.id.txt_tac_error);
        txtUsernameError = (TextView) findViewById(R.id.txt_username_error);
        txtEmailError = (TextView) findViewById(R.id.txt_email_error);
        txtPasswordError = (TextView) findViewById(R.id.txt_password_error);
        txtRepasswordError = (TextView) findViewById(R.id.txt_repassword_error);
        pinEntry = (EditText) findViewById(R.id.txt_pin_entry);
        pinEntryConfirm = (EditText) findViewById(R.id.txt_pin_entry2);
        txtTimerText = (TextView) findViewById(R.id.txt_timer_text);
        txt_disp_err = (TextView) findViewById(R.id.txt_disp_err);
        txt_uchatid_err = (TextView) findViewById(R.id.txt_uchatid_err);
        txt_email_err = (TextView) findViewById(R.id.txt_email_err);
        txt_password_err = (TextView) findViewById(R.id.txt_password_err);
        txt_conpassword_err = (TextView) findViewById(R.id.txt_conpassword_err);
        et_displayname = (EditText) findViewById(R.id.et_displayname);
        txtCountyCode = (EditText) findViewById(R.id.txtCountryCode);
        linerPin1 = (LinearLayout) findViewById(R.id.liner_pin_1);
        linerPin2 = (LinearLayout) findViewById(R.id.liner_pin_2);
        relativeIncorrectTac = (RelativeLayout) findViewById(R.id.relative_incorrect_tac);

        // The confirm PIN row stays hidden until the first PIN reaches six characters.
        linerPin2.setVisibility(View.GONE);
        relativeIncorrectTac.setVisibility(View.GONE);
    }

    /**
     * Fills the nationality spinner with fixed choices and attaches the country spinner's
     * selection listener. The country spinner gets its adapter later, from success1, once the
     * countries arrive.
     */
    private void initSpinner() {

        countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        localSpinner = (Spinner) findViewById(R.id.localSpinner);

        // Tints the country spinner's background with the underline colour.
        countrySpinner.getBackground().setColorFilter(getResources().getColor(R.color.underline_bg), PorterDuff.Mode.SRC_ATOP);

        //Adding nationality options to arraylist
        mLocalFlag.add("Malaysian");
        mLocalFlag.add("Non-Malaysian");

        CustomSpinnerAdapter localspinnerArrayAdapter = new CustomSpinnerAdapter(this, mLocalFlag);
        localSpinner.setAdapter(localspinnerArrayAdapter);

        localSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 is "Malaysian" and position 1 is "Non-Malaysian", in the order they
                // were added above.
                int SelectedContry = arg2;
                if (SelectedContry == 0) {
                    mLocalID = "600";
                } else {
                    mLocalID = "601";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A new country choice resets the phone step. The number is cleared, the TAC row is hidden
        // and Next goes back to a disabled "NEXT", so a TAC requested for the old country must be
        // requested again.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                txt_error_number.setVisibility(View.GONE);
                relativeTacNumber.setVisibility(View.GONE);
                txt_phone_number.setText("");

                bnt_next.setBackground(RegisterActivityChat.this.getResources().getDrawable(R.drawable.country_spinner_bg));
                bnt_next.setEnabled(false);
                bnt_next.setText("NEXT");

                try {
                    // Uses the same index into the parallel lists. If a selection arrives before
                    // the lists hold that index, the IndexOutOfBoundsException is caught and the
                    // code field keeps its old text.
                    int SelectedContry = arg2;
                    selected_country = mCOUNTRY_CODE_NAME.get(SelectedContry);
                    txtCountyCode.setText(mCOUNTRY_CODE.get(SelectedContry));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Wires every click and text listener, assuming initUI has already assigned every view.
     */
    public void setListeners() {
        txttermsofservice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                browseUrl(AppConfig.Companion.getTERMSOFSERVICE_URL());

            }
        });

        txtprivacypolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                browseUrl(AppConfig.Companion.getPRIVACYPOLICY_URL());

            }
        });

        txt_password_rule.setOnClickListener(new ShowPasswordDetailsOnClickListener());
        bnt_yes.setOnClickListener(new YesOnClickListener());
        bnt_no.setOnClickListener(new NoOnClickListener());
        gv_security_image.setOnItemClickListener(new GridViewItemClickListener());
        bnt_next.setOnClickListener(new NextOnClickListener());
        txtSignIn.setOnClickListener(new SignInClickListener());
        txtResend.setOnClickListener(new ResendClickListener());
        // Each watcher is given this activity and its field, but the watcher bodies work on the
        // activity's fields directly.
        txt_phone_number.addTextChangedListener(new addListenerOnTextChange(RegisterActivityChat.this, txt_phone_number));
        txt_username.addTextChangedListener(new addListenerOnUserNameTextChange(RegisterActivityChat.this, txt_username));
        txt_email.addTextChangedListener(new addListenerOnEmailIdTextChange(RegisterActivityChat.this, txt_email));
        txt_password.addTextChangedListener(new addListenerOnPasswordTextChange(RegisterActivityChat.this, txt_password));
        txt_repassword.addTextChangedListener(new addListenerOnRePasswordTextChange(RegisterActivityChat.this, txt_repassword));

        // The username input filter is installed only on API 21 and above; on older devices the
        // field accepts any characters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            txt_username.setFilters(new InputFilter[]{Utility.Companion.getInstance().getInputFilter()});
        }

        pinEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Exactly six characters stores the PIN and shows the confirm row with an empty
                // confirm field. Any other length hides the row again. A toast appears on every
                // change.
                if ((s.toString().length() == 6)) {
                    Toast.makeText(RegisterActivityChat.this, "SUCCESS", Toast.LENGTH_SHORT).show();

                    linerPin2.setVisibility(View.VISIBLE);

                    pinNumber = pinEntry.getText().toString().trim();

                    relativeIncorrectTac.setVisibility(View.GONE);
                    // Clearing the confirm field each time the first PIN is completed forces
                    // re-entry whenever the first PIN changes.
                    pinEntryConfirm.setText("");
                } else {
                    Toast.makeText(RegisterActivityChat.this, "FAIL", Toast.LENGTH_SHORT).show();
                    linerPin2.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        pinEntryConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if ((s.toString().length() == 6)) {

                    // At six characters the entry is compared with the stored first PIN. A
                    // mismatch shows the relativeIncorrectTac row and a match hides it.
                    if (pinNumber.toString().trim().equals(s.toString())) {

                        relativeIncorrectTac.setVisibility(View.GONE);
                        Toast.makeText(RegisterActivityChat.this, "SUCCESS", Toast.LENGTH_SHORT).show();

                    } else {

                        relativeIncorrectTac.setVisibility(View.VISIBLE);

                    }
                } else {
                    Toast.makeText(RegisterActivityChat.this, "FAIL", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    /**
     * Opens the link with an ACTION_VIEW intent. If no installed app can handle it, startActivity
     * throws ActivityNotFoundException, which is not caught here.
     */
    private void browseUrl(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);

    }

    /**
     * Starts the phone check. Empty input or a number with a leading zero is refused with a toast;
     * otherwise the country code text is put in front and verifyPhoneNumberAsyntask runs. Example:
     * code "60" and typed "123456789" give "60123456789", while typed "0123456789" is refused.
     */
    public void getTacPressButton() {

        getMphoneNumber = txt_phone_number.getText().toString();

        if (getMphoneNumber.length() == 0) {
            BaseActivityChat.showToast(RegisterActivityChat.this, "Please enter the mobile number");
            return;
        }
        // leadingZeros returns 1 for a first "0" and 0 otherwise.
        int zeros = leadingZeros(getMphoneNumber);

        if (zeros == 1) {

            BaseActivityChat.showToast(RegisterActivityChat.this, "Please enter valid phone number");
            return;

        } else {
            getMphoneNumber = txtCountyCode.getText().toString().trim() + getMphoneNumber;
        }

        new verifyPhoneNumberAsyntask().execute();
    }

    /**
     * Back always leaves the whole sign-up for LoginActivityChat, whatever panel is showing.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and removes activities above it,
     * and finish drops this one.
     */
    @Override
    public void onBackPressed() {
        Intent signInIntent = new Intent(RegisterActivityChat.this, LoginActivityChat.class);
        signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(signInIntent);
        finish();

    }

    /**
     * Creates the fingerprint helper with the fixed key name "KEY" and the style in dialogTheme;
     * each Yes press gets a new instance.
     */
    private KFingerprintManager createFingerprintManagerInstance() {
        KFingerprintManager fingerprintManager = new KFingerprintManager(this, "KEY");
        fingerprintManager.setAuthenticationDialogStyle(dialogTheme);
        return fingerprintManager;
    }

    /**
     * Binds the header views. The left icon steps back one panel and the right title leaves for
     * MainLogin.
     */
    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);
        // Looking up the header's own id on the header returns the header view itself, because a
        // view's lookup checks its own id first.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);

        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.VISIBLE);

        rightTitle.setText("Login");

        iconleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The first visible panel, in order rl_one to rl_six, decides the step back; from
                // rl_one it leaves for MainLogin. Example: with rl_five showing, rl_four comes
                // back, Next reappears and the fingerprint buttons hide, the reverse of what
                // NoOnClickListener does.
                if (rl_one.getVisibility() == View.VISIBLE) {
                    Intent signInIntent = new Intent(RegisterActivityChat.this, MainLogin.class);
                    signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(signInIntent);
                    finish();
                } else if (rl_two.getVisibility() == View.VISIBLE) {
                    rl_one.setVisibility(View.VISIBLE);
                    rl_two.setVisibility(View.GONE);
                } else if (rl_three.getVisibility() == View.VISIBLE) {
                    rl_two.setVisibility(View.VISIBLE);
                    rl_three.setVisibility(View.GONE);
                } else if (rl_four.getVisibility() == View.VISIBLE) {
                    rl_three.setVisibility(View.VISIBLE);
                    rl_four.setVisibility(View.GONE);
                } else if (rl_five.getVisibility() == View.VISIBLE) {
                    rl_four.setVisibility(View.VISIBLE);
                    rl_five.setVisibility(View.GONE);
                    bnt_next.setVisibility(View.VISIBLE);
                    ll_fingure_print.setVisibility(View.GONE);
                } else if (rl_six.getVisibility() == View.VISIBLE) {
                    rl_five.setVisibility(View.VISIBLE);
                    rl_six.setVisibility(View.GONE);
                    bnt_next.setVisibility(View.GONE);
                    ll_fingure_print.setVisibility(View.VISIBLE);
                }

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

                Intent signInIntent = new Intent(RegisterActivityChat.this, MainLogin.class);
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(signInIntent);
                finish();

            }
        });
    }

    /**
     * Non-cancelable dialog; its Back button only dismisses it.
     */
    public void alertPasswordRule(String message) {

        new AlertDialog.Builder(RegisterActivityChat.this).setCancelable(false).setTitle("Password")
                .setMessage(message).setPositiveButton("Back", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    public boolean checkEmail(String email) {

        String EMAIL_PATTERN = "^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$";

        if (email.matches(EMAIL_PATTERN)) {

            return true;
        }

        return false;


    }

    /**
     * Only checks that the phone and TAC fields are non-empty; the six-character TAC gate lives in
     * the TAC text watcher.
     */
    public boolean validationForm1() {

        if (txt_phone_number.getText().toString().equals("")) {
            Toast.makeText(RegisterActivityChat.this, "Please enter Phone Number.", Toast.LENGTH_SHORT).show();
            return false;
        }else if (txt_tac_number.getText().toString().equals("")){
            Toast.makeText(RegisterActivityChat.this, "Please enter TAC Number.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Checks run in order and the first failure returns with a toast: both fields filled, each
     * exactly six characters, then both equal. Example: "12345" and "12345" stop at the length
     * check before the equality check.
     */
    public boolean validationForm2() {

        if (pinEntry.getText().toString().equals("")) {
            Toast.makeText(RegisterActivityChat.this, "Please enter Transaction Pin.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (pinEntryConfirm.getText().toString().equals("")) {
            Toast.makeText(RegisterActivityChat.this, "Please enter Confirm Transaction Pin.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (pinEntry.getText().length() != 6) {
            Toast.makeText(RegisterActivityChat.this, "Please enter Transaction Pin 6 Digit.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (pinEntryConfirm.getText().length() != 6) {
            Toast.makeText(RegisterActivityChat.this, "Please enter Confirm Transaction Pin 6 Digit.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!pinEntry.getText().toString().equals(pinEntryConfirm.getText().toString())) {
            Toast.makeText(RegisterActivityChat.this, "Please check both Transaction Pin.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Checks the profile fields in screen order and stops at the first problem. Each failure shows
     * only that field's error label, resets the other hints to the underline colour and writes a
     * red hint on the failing field. Passwords must be 8 to 12 characters and both entries must be
     * equal, and the terms box must be ticked.
     */
    public boolean validationForm3() {

        if (et_displayname.getText().toString().equals("")) {

            txt_disp_err.setVisibility(View.VISIBLE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_email_err.setVisibility(View.GONE);
            txt_password_err.setVisibility(View.GONE);
            txt_conpassword_err.setVisibility(View.GONE);
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHintTextColor(getResources().getColor(R.color.underline_bg));
            et_displayname.setHint("Display Name cannot be empty");
            et_displayname.setHintTextColor(getResources().getColor(R.color.red));

            return false;
        }

        if (txt_username.getText().toString().equals("")) {

            txt_uchatid_err.setVisibility(View.VISIBLE);
            txt_disp_err.setVisibility(View.GONE);
            txt_email_err.setVisibility(View.GONE);
            txt_password_err.setVisibility(View.GONE);
            txt_conpassword_err.setVisibility(View.GONE);
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHint(" UChat ID cannot be empty");
            txt_username.setHintTextColor(getResources().getColor(R.color.red));

            return false;
        }

        if (txt_email.getText().toString().equals("")) {

            txt_email_err.setVisibility(View.VISIBLE);
            txt_disp_err.setVisibility(View.GONE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_password_err.setVisibility(View.GONE);
            txt_conpassword_err.setVisibility(View.GONE);
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHint("Email cannot be empty");
            txt_email.setHintTextColor(getResources().getColor(R.color.red));

            return false;
        }

        if (!checkEmail(txt_email.getText().toString().trim())) {

            txt_email_err.setVisibility(View.VISIBLE);
            txt_disp_err.setVisibility(View.GONE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_password_err.setVisibility(View.GONE);
            txt_conpassword_err.setVisibility(View.GONE);
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHint("Invalid email ");
            txt_email.setHintTextColor(getResources().getColor(R.color.red));

            return false;
        }

        if (txt_email.getText().toString().length() < 5) {

            txt_disp_err.setVisibility(View.GONE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_password_err.setVisibility(View.GONE);
            txt_conpassword_err.setVisibility(View.GONE);
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email_err.setVisibility(View.VISIBLE);
            txt_email.setHint("Please enter minimum 5 characters");
            txt_email.setHintTextColor(getResources().getColor(R.color.red));

            return false;
        }

        if (txt_password.getText().toString().equals("")) {

            txt_password_err.setVisibility(View.VISIBLE);
            txt_disp_err.setVisibility(View.GONE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_email_err.setVisibility(View.GONE);
            txt_conpassword_err.setVisibility(View.GONE);
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHint("Please fill in your password");
            txt_password.setHintTextColor(getResources().getColor(R.color.red));

            return false;
        }

        // Example: "abc12345" (8 characters) passes, "abc1234" (7) fails here, and a 13-character
        // password fails at the next check.
        if (txt_password.getText().toString().length() < 8) {

            txt_password_err.setVisibility(View.VISIBLE);
            txt_disp_err.setVisibility(View.GONE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_email_err.setVisibility(View.GONE);
            txt_conpassword_err.setVisibility(View.GONE);
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHint("Invalid Password ");
            txt_password.setHintTextColor(getResources().getColor(R.color.red));

            return false;
        }

        if (txt_password.getText().toString().length() > 12) {

            txt_password_err.setVisibility(View.VISIBLE);
            txt_disp_err.setVisibility(View.GONE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_email_err.setVisibility(View.GONE);
            txt_conpassword_err.setVisibility(View.GONE);
            // Past 12 characters the field is cleared, so the red hint is what the user sees.
            txt_password.setText("");
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHint("Please enter maximum 12 characters");
            txt_password.setHintTextColor(getResources().getColor(R.color.red));

            return false;
        }

        if (txt_repassword.getText().toString().equals("")) {

            txt_conpassword_err.setVisibility(View.VISIBLE);
            txt_disp_err.setVisibility(View.GONE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_email_err.setVisibility(View.GONE);
            txt_password_err.setVisibility(View.GONE);
            txt_repassword.setHintTextColor(getResources().getColor(R.color.red));
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHint("Please fill in your password");

            return false;
        }

        if (txt_repassword.getText().toString().length() < 8) {

            txt_conpassword_err.setVisibility(View.VISIBLE);
            txt_disp_err.setVisibility(View.GONE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_email_err.setVisibility(View.GONE);
            txt_password_err.setVisibility(View.GONE);
            txt_repassword.setHintTextColor(getResources().getColor(R.color.red));
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHint("Invalid Password");

            return false;
        }

        if (txt_repassword.getText().toString().length() > 12) {

            txt_conpassword_err.setVisibility(View.VISIBLE);
            txt_disp_err.setVisibility(View.GONE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_email_err.setVisibility(View.GONE);
            txt_password_err.setVisibility(View.GONE);
            txt_repassword.setText("");
            txt_repassword.setHintTextColor(getResources().getColor(R.color.red));
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setHint("Please enter maximum 12 characters");

            return false;
        }

        // A mismatch clears only the confirm field; the first password is kept.
        if (!txt_repassword.getText().toString().equals(txt_password.getText().toString())) {

            txt_conpassword_err.setVisibility(View.VISIBLE);
            txt_disp_err.setVisibility(View.GONE);
            txt_uchatid_err.setVisibility(View.GONE);
            txt_email_err.setVisibility(View.GONE);
            txt_password_err.setVisibility(View.GONE);
            et_displayname.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_username.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_email.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_password.setHintTextColor(getResources().getColor(R.color.underline_bg));
            txt_repassword.setText("");
            txt_repassword.setHintTextColor(getResources().getColor(R.color.red));
            txt_repassword.setHint("Passwords do not match.");

            return false;
        }

        // The terms box is checked here as well as in validationForm6.
        if (!chk_terms_and_condition.isChecked()) {

            Toast.makeText(RegisterActivityChat.this, "Please tick Terms and Conditions.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Needs a tapped security image; GridViewItemClickListener sets getImageCode.
     */
    public boolean validationForm4() {

        if (getImageCode.equals("")) {
            Toast.makeText(RegisterActivityChat.this, "Please select the Security Image", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public boolean validationForm5() {

        return true;
    }

    /**
     * Checks the terms box first, then the age radio button; only the first missing tick is
     * reported.
     */
    public boolean validationForm6() {

        if (!chk_terms_and_condition.isChecked()) {

            Toast.makeText(RegisterActivityChat.this, "Please tick Terms and Conditions.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!chk_year.isChecked()) {

            Toast.makeText(RegisterActivityChat.this, "Please tick your age confirmation.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Shows a server or local error in a dialog. Empty text becomes a fallback message. If the
     * text is a JSON object, the values of its keys are joined, each after a line separator and
     * with square brackets removed; plain text fails to parse and is shown as it is. Example:
     * {"pn":["Invalid number"]} becomes a line break followed by "Invalid number". result must not
     * be null, since length() is called on it.
     */
    protected void TACfailed(final String result) {

        // Hides the confirm-password error first, so an old one does not stay on screen beside the
        // dialog.
        txtRepasswordError.setVisibility(View.GONE);
        String message = result;
        if (result.length() == 0 || result.equalsIgnoreCase("")) {
            message = "Something wrong..., please report this to the support team.";
        }

        try {
            JSONObject jsonObjparams = new JSONObject(message.toString());
            Iterator<?> keys = jsonObjparams.keys();
            String joined = "";
            // loop all keys
            while (keys.hasNext()) {
                String key = (String) keys.next();
                joined += System.getProperty("line.separator") + jsonObjparams.getString(key).replace("[", "").replace("]", "");
            }
            message = joined;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new AlertDialog.Builder(
                RegisterActivityChat.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("BACK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();



    }

    /**
     * Generic failure dialog, used when a request came back with an empty or null body.
     */
    protected void nointernetConnection() {

        new AlertDialog.Builder(RegisterActivityChat.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton(
                        "Okay", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {


                            }
                        }).show();
    }

    /**
     * After a confirmed TAC, goes straight from the phone panel to the profile panel.
     */
    protected void success(final String result) {
        rl_one.setVisibility(View.GONE);
        rl_three.setVisibility(View.VISIBLE);

    }

    protected void TACsuccess(final String result) {

    }

    /**
     * Stores the tokens from the sign-up reply, then fetches the user profile. userAsyntask reads
     * the access token from PrefManager, so saving must come before execute. If parsing fails, the
     * error is ignored and the request uses whatever token was stored before. The country code and
     * name saved here come from the phone panel.
     */
    protected void successLogin(final String result) {

        try {
            JSONObject object = new JSONObject(result);
            prefManager.setPassaccessToken(object.getString("access_token"));
            prefManager.setPassrefreshToken(object.getString("refresh_token"));
            prefManager.setCountriesCodeNumber(txtCountyCode.getText().toString().trim());
            prefManager.setCountriesCodeName(selected_country);

        } catch (Exception e) {

        }

        new userAsyntask().execute();

    }

    /**
     * Formats a number as E.164 with the phone number library. Parsing with an empty region works
     * only when the number starts with "+"; otherwise it throws, and a second parse uses the SIM's
     * country ISO code, upper-cased, as the region. Returns null when both parses fail. Example:
     * "+60123456789" is formatted by the first parse, while a number without "+" depends on the
     * SIM country.
     */
    public static String convertPhoneNumberToE164(Context context,String phoneNumber) {
        // Get an instance of the PhoneNumberUtil class
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        String e64 = null;
        try {
            // Use the parse method to convert the phone number string to a PhoneNumber object
            Phonenumber.PhoneNumber parsedPhoneNumber = phoneUtil.parse(phoneNumber, "");

            // Use the format method to convert the PhoneNumber object to an E164 formatted string
            e64 = phoneUtil.format(parsedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);



        } catch (Exception e) {

            try {
                TelephonyManager tmg = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                e64 = phoneUtil.format(phoneUtil.parse(phoneNumber, tmg.getSimCountryIso().toUpperCase()), PhoneNumberUtil.PhoneNumberFormat.E164);
            }
            catch (Exception e2){
                String exception = e2.getMessage();
            }


        }
        return e64;
    }

    /**
     * Reads the profile reply into static fields and preferences, then writes credentials and chat
     * profile values into the local record store and starts the web socket. It parses
     * getUserResult rather than result; userAsyntask passes the same string in both. A parse
     * failure skips the rest of the profile reading, but the record writes and the socket start
     * below still run.
     */
    protected void usersuccess(final String result) {

        String userName = "";
        String userStatus = "";

        try {
            BaseActivity.profileDetailsJSON = result;

            // "data" holds an object whose "attributes" object carries all the profile values read
            // below.
            String getresult = new JSONObject(getUserResult).getString("data");
            JSONObject dataArray = new JSONObject(getresult);

            BaseActivity.USER_ID = dataArray.getString("id");

            String attributesArrayString = dataArray.getString("attributes");
            JSONObject mobjectattributesArray = new JSONObject(attributesArrayString);


            String roleID = "";
            // optString gives "" for a missing key, so a missing or empty role_id is stored as
            // "2".
            if (!(mobjectattributesArray.optString("role_id").equals(""))) {
                roleID = mobjectattributesArray.optString("role_id");
                prefManager.setRoleId(roleID);
            } else {
                roleID = "2"; // default role
                prefManager.setRoleId(roleID);
            }

            if (mobjectattributesArray.has("username")) {
                BaseActivity.user_name = mobjectattributesArray.getString("username");
            }

            if (mobjectattributesArray.has("uchat_name")) {
                userName = mobjectattributesArray.getString("uchat_name");
            }

            if (mobjectattributesArray.has("uchat_status")) {
                userStatus = mobjectattributesArray.getString("uchat_status");
            }

            // Saved even when "username" is absent; in that case whatever BaseActivity.user_name
            // held before is stored.
            prefManager.setMerchantName(BaseActivity.user_name);

            if (mobjectattributesArray.has("phonecode")) {
                BaseActivity.user_mobile_number = mobjectattributesArray.getString("phonecode");
            }

            if (mobjectattributesArray.has("qr_code_acc_no")) {
                BaseActivity.accountQRCode = mobjectattributesArray.getString("qr_code_acc_no");
                // Keeps the text after the first comma. Example: "abc,XYZ" gives "XYZ". With no
                // comma, indexOf returns -1, and substring(0) keeps the whole string.
                BaseActivity.accountQRCode = BaseActivity.accountQRCode.substring(BaseActivity.accountQRCode.indexOf(",") + 1);
            }

            if (mobjectattributesArray.has("wallet_activated")) {
                prefManager.setActiveWallet(Boolean.parseBoolean(mobjectattributesArray.getString("wallet_activated")));
            }

            if (mobjectattributesArray.has("local")) {

                // Only the exact text "1" marks the user as local and any other value clears the
                // flag; a missing key leaves the stored flag unchanged.
                if (mobjectattributesArray.getString("local").equals("1")) {
                    prefManager.setIsMalaysian(true);
                } else {
                    prefManager.setIsMalaysian(false);
                }
            }

            if (mobjectattributesArray.has("phonecode")) {
                BaseActivity.user_mobile_number = mobjectattributesArray.getString("phonecode");
            }

            if (mobjectattributesArray.has("qr_code_acc_no")) {
                BaseActivity.accountQRCode = mobjectattributesArray.getString("qr_code_acc_no");
                BaseActivity.accountQRCode = BaseActivity.accountQRCode.substring(BaseActivity.accountQRCode.indexOf(",") + 1);
            }

            if (mobjectattributesArray.has("contact_type") && mobjectattributesArray.has("phone_number")) {
                String contactType = mobjectattributesArray.getString("contact_type");
                String phoneNumber = mobjectattributesArray.getString("phone_number");

                // The number is taken only when the contact type is "Mobile", ignoring case.
                if (contactType.equalsIgnoreCase("Mobile")) {
                    BaseActivity.phoneNumberTAC = phoneNumber;
                }
            }

            if (mobjectattributesArray.has("payment_methods")) {
                try {
                    // The four bank lists are parallel and are cleared together before refilling,
                    // so index j in each list describes the same payment method.
                    BaseActivity.USerBankID.clear();
                    BaseActivity.UserBankName.clear();
                    BaseActivity.UserBankImage.clear();
                    BaseActivity.UserBankCode.clear();

                    // An empty string value means there are no payment methods, so after the clear
                    // the lists hold only the fixed entry added below.
                    if (!(mobjectattributesArray.getString("payment_methods").equals(""))) {

                        JSONArray jsonArray = mobjectattributesArray.optJSONArray("payment_methods");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject object = jsonArray.getJSONObject(j);
                            BaseActivity.USerBankID.add(object.getString("id"));
                            BaseActivity.UserBankName.add(object.getString("name"));
                            BaseActivity.UserBankImage.add(object.getString("image"));
                            BaseActivity.UserBankCode.add(object.getString("code"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A fixed last entry with id "99999" is appended after the real methods whenever
            // parsing reaches this point. Example: after a refill from two methods, each of the
            // four lists has three entries.
            BaseActivity.USerBankID.add("99999");
            BaseActivity.UserBankName.add("Add Image");
            BaseActivity.UserBankImage.add("rectangle_30");
            BaseActivity.UserBankCode.add("code");

            JSONObject jsonobject = new JSONObject(attributesArrayString);
            String createdAt = jsonobject.getString("redirect_page_id");

        } catch (Exception e) {
            e.getMessage();
        }

        // Everything from here runs whether or not the profile parsed.
        BaseActivityChat.dBOthers.deleteRecord("userName");
        BaseActivityChat.dBOthers.insertRecord("userName", BaseActivity.loginUsername);

        //Saving the credentials to DB
        BaseActivityChat.userID = txt_username.getText().toString();
        // The typed ID, phone number and password are copied into static fields, then each key in
        // the record store is deleted and written again with the new value.
        BaseActivityChat.phoneNumberID = txt_phone_number.getText().toString();
        BaseActivityChat.userPassword = txt_password.getText().toString();

        BaseActivityChat.dBOthers.deleteRecord("UserID");
        BaseActivityChat.dBOthers.deleteRecord("PhoneNumber");
        BaseActivityChat.dBOthers.deleteRecord("DeviceID");
        BaseActivityChat.dBOthers.deleteRecord("Password");

        //Entering fresh data
        BaseActivityChat.dBOthers.insertRecord("UserID", BaseActivityChat.userID);
        BaseActivityChat.dBOthers.insertRecord("PhoneNumber", BaseActivityChat.phoneNumberID);
        // device_id is the UUID that SignUpAPIAsyntask made for this attempt.
        BaseActivityChat.dBOthers.insertRecord("DeviceID", device_id);
        BaseActivityChat.dBOthers.insertRecord("Password", BaseActivityChat.userPassword);

        BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.userName_chat);
        BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.userName_chat, BaseActivity.loginUsername);

        BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.displayName_chat);
        BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.displayName_chat, userName);

        BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.status_chat_other);
        BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.status_chat_other, userStatus);

        BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.email_chat);
        // The chat email is stored as an empty string, not the typed email.
        BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.email_chat, "");

        try {

            // The first-login flag is set before the socket call; any exception from starting the
            // socket is only printed.
            BaseActivityChat.LoginFirstTime = true;
            WebSocket.connectWebSocket("Register");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the profile-fetch error in a dialog; the title comes from the active context's
     * resources.
     */
    protected void userfailed(final String result) {
        new AlertDialog.Builder(
                RegisterActivityChat.this)
                .setCancelable(false)
                .setTitle(BaseActivityChat.getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(result)
                .setPositiveButton("BACK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();
    }

    /**
     * Fetches the country list with Retrofit and RxJava. The call runs on the io scheduler and
     * results arrive on the main thread. The shared progress bar is shown first and cancelled in
     * onCompleted or onError, whichever ends the stream. onNext buffers the body text, and
     * onCompleted hands it to checkResponse or, when it is empty, shows the no-connection message.
     */
    public void getCountries() {

        try {
            AppProgressBar.getInstance().showProgress(RegisterActivityChat.this);
            Observable<ResponseBody> getResponse = ApiClient
                    .getApiClient()
                    .create(ApiInterface.class)
                    .callCountriesAPI(AppConfig.Companion.getPRODUCTION_URL() + "/api/countries", "application/json");
            getResponse.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {

                        // Holds the body text between onNext and onCompleted. It starts empty, so
                        // a stream with no item is reported as no connection.
                        String productListResponseModel = "";

                        @Override
                        public void onCompleted() {
                            AppProgressBar.getInstance().cancelProgress();
                            if (productListResponseModel != null && productListResponseModel.length() != 0)
                                checkResponse(productListResponseModel);
                            else
                                Utility.Companion.getInstance().nointernetConnection(RegisterActivityChat.this);
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppProgressBar.getInstance().cancelProgress();
                            // Non-HTTP failures, such as a timeout, are shown as no connection.
                            // HTTP errors carry a body, which goes to checkResponse like a normal
                            // reply.
                            if (!(e instanceof HttpException)) {
                                Utility.Companion.getInstance().nointernetConnection(RegisterActivityChat.this);
                                return;
                            }
                            try {
                                String json = ((HttpException) e).response().errorBody().string();
                                checkResponse(json);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                // A ResponseBody can be read only once, and string() consumes it.
                                productListResponseModel = responseBody.string();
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
     * Routes the country reply. An empty "error" value goes to success1. A reply with no "error"
     * key also ends in success1, because getString throws and the outer catch calls it. Any other
     * error's message is turned into text for BaseActivity.failedAlert. Null or empty input shows
     * the no-connection message.
     */
    public void checkResponse(String result) {

        String message = "";
        if (result != null && result.length() != 0) {

            try {
                JSONObject object = new JSONObject(result);
                String error = object.getString("error");

                if (error.length() == 0) {
                    success1(result);

                } else {

                    AppProgressBar.getInstance().cancelProgress();

                    // The error value must itself be a JSON object with a "message" key, or the
                    // alert text stays empty.
                    String errorMessage = null;
                    try {
                        JSONObject jsonObject = new JSONObject(error);
                        errorMessage = jsonObject.getString("message");
                    } catch (Exception e) {
                        // No message: the alert is shown with an empty text
                    }

                    if (errorMessage != null) {
                        try {
                            // A message that maps field names to arrays of strings is flattened
                            // into one text, in key iteration order, with blank lines between
                            // entries. Example: {"name":["a"],"code":["b","c"]} gives "a", a blank
                            // line, "b", a blank line, "c".
                            JSONObject jsonObjparams = new JSONObject(errorMessage);
                            Iterator<?> keys = jsonObjparams.keys();
                            // loop all keys
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = jsonObjparams.getString(key);
                                JSONArray jsonErrorArray = new JSONArray(value);

                                for (int i = 0, size = jsonErrorArray.length(); i < size; i++) {
                                    String errorString = jsonErrorArray.getString(i);
                                    if (message.length() == 0) {
                                        message += errorString;
                                    } else {
                                        message += "\n\n" + errorString;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // The message is plain text, not a field-to-errors map
                            message = errorMessage;
                        }
                    }

                    // Passes both the flattened message and the raw reply to the shared failure
                    // alert.
                    BaseActivity.failedAlert(this, message, result);
                }

            } catch (Exception ex) {

                success1(result);
            }

        } else {
            Utility.Companion.getInstance().nointernetConnection(RegisterActivityChat.this);
        }
    }

    /**
     * Rebuilds the three parallel country lists from each data[i].attributes (name, phonecode,
     * code) and gives the spinner a new adapter. The old adapter reads mCOUNTRY_NAME directly, so
     * clearing first also empties what it shows until the new adapter is set. Setting the adapter
     * makes the spinner report its first item, which runs the initSpinner listener and fills the
     * country code field. A parse error leaves the lists partly filled and the old adapter in
     * place.
     */
    protected void success1(final String result) {

        mCOUNTRY_NAME.clear();
        mCOUNTRY_CODE.clear();
        mCOUNTRY_CODE_NAME.clear();

        try {
            String getresult = new JSONObject(result).getString("data");
            JSONArray mJsonArray = new JSONArray(getresult);

            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                String attributesArrayString = mJsonObject.getString("attributes");
                JSONObject mobject = new JSONObject(attributesArrayString);

                String countryName = mobject.getString("name");
                String countryCode = mobject.getString("phonecode");
                String countryFullname = mobject.getString("code");

                mCOUNTRY_NAME.add(countryName);
                mCOUNTRY_CODE.add(countryCode);
                mCOUNTRY_CODE_NAME.add(countryFullname);
            }

            CustomSpinnerAdapter spinnerArrayAdapter = new CustomSpinnerAdapter(this, mCOUNTRY_NAME);
            countrySpinner.setAdapter(spinnerArrayAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the shared progress bar so it does not stay on screen after this activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppProgressBar.getInstance().cancelProgress();
    }

    // Returns 1 when the number starts with a zero, otherwise 0
    public int leadingZeros(String number) {
        // Example: "0123" gives 1. "123" gives 0, because find() returns an empty match at index
        // 0, and "" gives 0 the same way.
        Matcher matcher = pattern.matcher(number);
        matcher.find();
        return matcher.group().length();
    }

    /**
     * Loads the security image choices with a GET, then fills imageItems and the grid. An empty
     * list or an unparseable reply shows "No Image Found", and an empty body shows the
     * no-connection dialog.
     */
    private class getSecurityImagesAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            RestClient client = new RestClient(
                    BaseActivity.getMainURL()
                            + "/api/secure-image/uba");

            client.AddHeader("Accept", "application/json");

            try {

                // Exceptions from the call are only printed, and the task goes on to read whatever
                // response the client holds.
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (getResult != null && getResult.length() != 0) {


                try {
                    String getSecurity = new JSONObject(getResult).getString("data");
                    JSONArray mJsonArray = new JSONArray(getSecurity);

                    if (mJsonArray.length() != 0) {
                        for (int i = 0; i < mJsonArray.length(); i++) {

                            JSONObject mJsonObject = mJsonArray.getJSONObject(i);

                            String id = mJsonObject.getString("id");
                            String uba_image = mJsonObject.getString("uba_image");
                            String imagePath = mJsonObject.getString("image_path");

                            // Appends without clearing; onCreate empties imageItems before
                            // starting this task.
                            imageItems.add(new SecurityImagesObject(id, uba_image, imagePath));

                        }

                        securityImageAdapter = new SecurityImageAdapter(RegisterActivityChat.this,
                                R.layout.adapter_security_image_new, imageItems);

                        gv_security_image.setAdapter(securityImageAdapter);
                    } else {
                        new AlertDialog.Builder(
                                RegisterActivityChat.this)
                                .setCancelable(false)
                                .setTitle(BaseActivityChat.getActiveContext().getResources().getString(R.string.app_name))
                                .setMessage("No Image Found")
                                .setPositiveButton("BACK",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                            }
                                        }).show();
                    }

                } catch (Exception e) {

                    new AlertDialog.Builder(
                            RegisterActivityChat.this)
                            .setCancelable(false)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("No Image Found")
                            .setPositiveButton("BACK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {


                                        }
                                    }).show();
                }
                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }
        }
    }

    /**
     * Posts the sign-up with the profile fields, the phone number, a new device id, the push token
     * and the nationality code. It then either shows the server's error or continues to
     * successLogin.
     */
    private class SignUpAPIAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            AppProgressBar.getInstance().showProgress(RegisterActivityChat.this);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RestClient client = new RestClient(
                    BaseActivity.getMainURL()
                            + "/api/auth/signup-uchatpay");


            // A fresh id for every attempt; usersuccess saves the latest one.
            device_id = UUID.randomUUID().toString();

            if (!txt_phone_number.getText().toString().startsWith("0")) {
                country_code = "+60";
            } else {
                country_code = "+6";
            }

            client.AddHeader("Accept", "application/json");

            client.AddParam("sk", BaseActivity.getSK("confirmtacr"));
            client.AddParam("uchat_id", txt_username.getText().toString());
            client.AddParam("ue", txt_email.getText().toString());
            client.AddParam("up", txt_password.getText().toString());
            client.AddParam("uci", "2");
            client.AddParam("utc", "1");
            client.AddParam("cid", BaseActivity.getCID());
            client.AddParam("cp", BaseActivity.getCP());
            client.AddParam("udn", et_displayname.getText().toString());
            client.AddParam("scope", "upay-user");
            // getMphoneNumber lost its "+" in verifyPhoneNumberAsyntask, so one is put back here.
            // Example: "60123456789" is sent as "+60123456789".
            client.AddParam("umn", "+" + getMphoneNumber);
            client.AddParam("device_id", device_id);
            client.AddParam("register_id", fcmID);
            client.AddParam("nationality", mLocalID);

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

            if (getResult != null && getResult.length() != 0) {

                try {
                    JSONObject Jobject = new JSONObject(getResult);

                    String isError = Jobject.isNull("error") ? "" : Jobject
                            .getString("error");

                    // A non-null "error" must hold an object with a "message", and that message
                    // goes to TACfailed. Any reply that fails to parse gives the generic retry
                    // message instead.
                    if (!Jobject.isNull("error")) {

                        AppProgressBar.getInstance().cancelProgress();

                        JSONObject jsonObj = new JSONObject(isError);

                        String message = jsonObj.getString("message");

                        TACfailed(message);
                    } else {

                        // On success, successLogin stores the tokens and starts the profile
                        // request.
                        successLogin(getResult);
                    }
                } catch (Exception e) {

                    AppProgressBar.getInstance().cancelProgress();

                    TACfailed(getResources().getString(R.string.something_wrong_try_again_later));
                }
                super.onPostExecute(result);
            } else {
                AppProgressBar.getInstance().cancelProgress();
                nointernetConnection();
            }
        }
    }

    /**
     * Asks the server whether the number is already registered. A "status" of "true" means it
     * exists, and the flow stops with a toast. Otherwise the TAC row and Next appear and,
     * depending on the config flags, a TAC is requested or the TAC step is skipped.
     */
    private class verifyPhoneNumberAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pVerifyNumberProgress = new ProgressDialog(RegisterActivityChat.this);
            pVerifyNumberProgress.setTitle("Verifying phone number");
            pVerifyNumberProgress.setMessage("Please wait..");
            pVerifyNumberProgress.show();
            pVerifyNumberProgress.setCancelable(false);
            pVerifyNumberProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RestClient client = new RestClient(
                    BaseActivity.getMainURL()
                            + "/api/verify/mobile-number");

            // The bearer value is whatever access token is stored at this point.
            client.AddHeader("Authorization",
                    "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");

            client.AddParam("sk", BaseActivity.getSK("reqtac"));
            client.AddParam("mobile_number", getMphoneNumber);

            try {

                client.Execute1(RestClient.RequestMethod.POST);

            } catch (Exception e) {


                e.printStackTrace();

            }
            getPhoneNumberResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {


            // The progress dialog is dismissed before any branch, so every outcome closes it.
            pVerifyNumberProgress.dismiss();

            if (getPhoneNumberResult != null && getPhoneNumberResult.length() != 0) {

                try {
                    JSONObject object = new JSONObject(getPhoneNumberResult);

                    if (!object.isNull("status") && object.getString("status").equals("true")) {

                        Toast.makeText(RegisterActivityChat.this, "This Phone number already exists.", Toast.LENGTH_SHORT).show();

                    } else {

                        relativeTacNumber.setVisibility(View.VISIBLE);
                        bnt_next.setVisibility(View.VISIBLE);

                        try {

                            // Drop the leading "+" of the country code
                            String[] arrSplit = getMphoneNumber.split("\\+");

                            // Example: "+60123456789" splits into "" and "60123456789", and the
                            // second part is kept. A number with no "+" gives a one-element array,
                            // index 1 throws, and the number is left as it was.
                            getMphoneNumber = arrSplit[1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Production mode always requests a TAC. Otherwise the OTP flag decides,
                        // and with it off the user goes straight to the profile panel without any
                        // TAC. The "CONFIRM" label switches NextOnClickListener to TAC
                        // confirmation.
                        if (AppConfig.Companion.getMProductionEnable()) {
                            new getTACAsyntask().execute();
                            bnt_next.setText("CONFIRM");
                        } else {
                            if (AppConfig.Companion.getMIsOTPEnable()) {

                                new getTACAsyntask().execute();
                                bnt_next.setText("CONFIRM");
                            } else {


                                rl_one.setVisibility(View.GONE);
                                rl_three.setVisibility(View.VISIBLE);

                                bnt_next.setBackground(RegisterActivityChat.this.getResources().getDrawable(R.drawable.country_spinner_bg_enabled));
                                bnt_next.setEnabled(true);
                            }
                        }
                    }
                } catch (Exception e) {

                    TACfailed("");
                }

                super.onPostExecute(result);

            } else {
                nointernetConnection();
            }
        }
    }

    /**
     * Requests a TAC for getMphoneNumber. Only a "tac_status" of exactly "Success" leaves the TAC
     * row showing. A different status, a parse error or an empty body hides the TAC row and Next
     * with INVISIBLE, which keeps their space in the layout.
     */
    private class getTACAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pContactsTACProgress = new ProgressDialog(RegisterActivityChat.this);
            pContactsTACProgress.setTitle("TAC Request");
            pContactsTACProgress.setMessage("Please wait..");
            pContactsTACProgress.show();
            pContactsTACProgress.setCancelable(false);
            pContactsTACProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RestClient client = new RestClient(
                    BaseActivity.getMainURL()
                            + "/api/reqtac/tacr");

            client.AddHeader("Authorization",
                    "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");

            client.AddParam("sk", BaseActivity.getSK("reqtac"));
            client.AddParam("pn", getMphoneNumber);

            try {

                client.Execute1(RestClient.RequestMethod.POST);

            } catch (Exception e) {
                e.printStackTrace();
            }
            getTACResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            pContactsTACProgress.dismiss();

            if (getTACResult != null && getTACResult.length() != 0) {

                try {
                    JSONObject object = new JSONObject(getTACResult);

                    if (!object.isNull("error")) {

                        String error = object.getString("error");
                        JSONObject jsonObj = new JSONObject(error);
                        String message = jsonObj.getString("message");
                        TACfailed(message);

                    } else {

                        String getresult = object.getString("data");

                        JSONObject dataArray = new JSONObject(getresult);
                        String data = dataArray.getString("tac_status");

                        if (!data.equals("Success")) {

                            // Empty text makes TACfailed show its fallback message.
                            TACfailed("");

                            relativeTacNumber.setVisibility(View.INVISIBLE);
                            bnt_next.setVisibility(View.INVISIBLE);

                        }
                    }
                } catch (Exception e) {

                    TACfailed("");
                    relativeTacNumber.setVisibility(View.INVISIBLE);
                    bnt_next.setVisibility(View.INVISIBLE);
                }

                super.onPostExecute(result);

            } else {
                relativeTacNumber.setVisibility(View.INVISIBLE);
                bnt_next.setVisibility(View.INVISIBLE);
                nointernetConnection();
            }
        }
    }

    /**
     * Sends the typed TAC and the number as a GET. A "tac_confirm" of exactly "Yes" calls success
     * and moves to the profile panel; anything else shows "Please Check Tac Number".
     */
    private class confirmTacAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            AppProgressBar.getInstance().showProgress(RegisterActivityChat.this);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RestClient client = new RestClient(
                    BaseActivity.getMainURL()
                            + "/api/confirmtacr");

            client.AddHeader("Authorization",
                    "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");

            client.AddParam("sk", BaseActivity.getSK("confirmtacr"));
            client.AddParam("tac", txt_tac_number.getText().toString());
            client.AddParam("mobile_number", getMphoneNumber);

            try {

                client.Execute1(RestClient.RequestMethod.GET);

            } catch (Exception e) {


                e.printStackTrace();

            }
            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The progress bar is cancelled before any branch, so every outcome clears it.
            AppProgressBar.getInstance().cancelProgress();

            if (getResult != null && getResult.length() != 0) {

                try {
                    JSONObject Jobject = new JSONObject(getResult);

                    if (!Jobject.isNull("error")) {

                        String error = Jobject.getString("error");
                        JSONObject jsonObj = new JSONObject(error);
                        String message = jsonObj.getString("message");
                        TACfailed(message);

                    } else {

                        String data = Jobject.getString("data");
                        JSONObject dataArray = new JSONObject(data);
                        String tac_confirm = dataArray.getString("tac_confirm");

                        if (tac_confirm.equals("Yes")) {

                            success(getResult);
                            txt_tac_number.setFocusable(true);
                        } else {
                            TACfailed("Please Check Tac Number");
                        }
                    }
                } catch (Exception e) {

                    TACfailed("Please Check Tac Number");
                }

                super.onPostExecute(result);

            } else {
                nointernetConnection();
            }
        }
    }

    /**
     * Resend requests a new TAC for the number already in getMphoneNumber, which by then no longer
     * has its "+".
     */
    private class ResendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            new getTACAsyntask().execute();
        }
    }

    /**
     * Checks both the email and the ID against the server. The reply holds an "email" object and
     * an "upay_id" object, each with a "status" where "true" means taken. Sign-up starts only when
     * both are free; otherwise the email message takes priority. Example: a taken email with a
     * free ID shows "Email already exists." and hides the ID error.
     */
    private class verifyUpayIDAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pVerifyUpayIDProgress = new ProgressDialog(RegisterActivityChat.this);
            pVerifyUpayIDProgress.setTitle("Verifying UChat ID");
            pVerifyUpayIDProgress.setMessage("Please wait..");
            pVerifyUpayIDProgress.show();
            pVerifyUpayIDProgress.setCancelable(false);
            pVerifyUpayIDProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RestClient client = new RestClient(
                    BaseActivity.getMainURL()
                            + "/api/verify/details");

            client.AddHeader("Authorization",
                    "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");

            client.AddParam("sk", BaseActivity.getSK("reqtac"));
            client.AddParam("email", txt_email.getText().toString());
            client.AddParam("upay_id", txt_username.getText().toString());

            try {

                client.Execute1(RestClient.RequestMethod.POST);

            } catch (Exception e) {


                e.printStackTrace();

            }
            getUpayIDResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {


            pVerifyUpayIDProgress.dismiss();

            if (getUpayIDResult != null && getUpayIDResult.length() != 0) {

                Log.d("verifyUpayIDAsyntask", "data :: " + getUpayIDResult);

                try {
                    JSONObject object = new JSONObject(getUpayIDResult);

                    JSONObject email = object.getJSONObject("email");
                    JSONObject upay_id = object.getJSONObject("upay_id");

                    if (!email.isNull("status") && email.getString("status").equals("true")) {

                        email_id_check = false;
                        txt_email_err.setVisibility(View.VISIBLE);
                        // Clearing the text lets the red hint show in its place.
                        txt_email.setText("");
                        txt_email.setHint("This email is taken");
                        txt_email.setHintTextColor(getResources().getColor(R.color.red));

                    } else {

                        email_id_check = true;
                        txt_email_err.setVisibility(View.GONE);
                        txt_email.setHint("name@mail.example");
                        txt_email.setHintTextColor(getResources().getColor(R.color.underline_bg));

                    }

                    if (!upay_id.isNull("status") && upay_id.getString("status").equals("true")) {

                        txtUsernameError.setVisibility(View.VISIBLE);
                        upay_id_check = false;

                    } else {

                        upay_id_check = true;
                        txtUsernameError.setVisibility(View.GONE);

                    }

                    if (email_id_check && upay_id_check) {
                        new SignUpAPIAsyntask().execute();
                    } else if (!email_id_check) {

                        txtUsernameError.setVisibility(View.GONE);
                        txt_email_err.setVisibility(View.VISIBLE);
                        txt_email.setHint("Email already exists.");
                        txt_email.setHintTextColor(getResources().getColor(R.color.red));

                    } else {

                        txtUsernameError.setVisibility(View.VISIBLE);
                        txt_email_err.setVisibility(View.GONE);
                        txt_username.setHint("Zapp ID already exists.");
                        txt_username.setHintTextColor(getResources().getColor(R.color.red));

                    }

                } catch (Exception e) {

                    TACfailed("");
                }

                super.onPostExecute(result);

            } else {
                nointernetConnection();
            }
        }
    }

    /**
     * Fetches the signed-in user's profile with the stored token. A reply whose "error" is null
     * goes to usersuccess, and so does a reply that is not JSON at all, through the catch.
     */
    private class userAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            RestClient client = new RestClient(
                    BaseActivity.getMainURL()
                            + "/api/user");
            client.AddHeader("Authorization",
                    "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", BaseActivity.getSK("user"));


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

            if (getUserResult != null && getUserResult.length() != 0) {

                try {

                    JSONObject Jobject = new JSONObject(getUserResult);

                    if (Jobject.isNull("error")) {
                        usersuccess(getUserResult);

                    } else {

                        AppProgressBar.getInstance().cancelProgress();

                        // The message starts as the connection-problem text, and field errors are
                        // appended after blank lines. Example: {"email":["taken"]} gives that
                        // text, a blank line, then "taken". A plain-text message fails the map
                        // parse and replaces everything; an error with no message leaves the text
                        // empty.
                        String message = getResources().getString(R.string.connection_problem_try_again_later);
                        String errorMessage = "";

                        try {
                            JSONObject jsonObject = new JSONObject(Jobject.getString("error"));
                            errorMessage = jsonObject.getString("message");

                            JSONObject jsonObjparams = new JSONObject(errorMessage);
                            Iterator<?> keys = jsonObjparams.keys();
                            // loop all keys
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = jsonObjparams.getString(key);
                                JSONArray jsonErrorArray = new JSONArray(value);

                                for (int i = 0, size = jsonErrorArray.length(); i < size; i++) {
                                    String errorString = jsonErrorArray.getString(i);
                                    if (message.length() == 0) {
                                        message += errorString;
                                    } else {
                                        message += "\n\n" + errorString;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            message = errorMessage;
                        }
                        userfailed(message);
                    }

                } catch (Exception e) {
                    usersuccess(getUserResult);
                }

                super.onPostExecute(result);
            } else {
                AppProgressBar.getInstance().cancelProgress();
                nointernetConnection();
            }
        }
    }

    /**
     * Moves the form forward from whichever panel is visible. The whole step is gated on the phone
     * field holding digits only, which applies on later panels too because the field keeps its
     * text; an empty field passes TextUtils.isDigitsOnly.
     */
    private class NextOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            if (TextUtils.isDigitsOnly(txt_phone_number.getText())) {
                if (rl_one.getVisibility() == View.VISIBLE) {

                    // The button label separates the two halves of the phone step: "NEXT" starts
                    // the phone check and "CONFIRM" sends the TAC.
                    if (!(bnt_next.getText().toString().equals("CONFIRM"))) {
                        // Needs five or more digits; shorter input does nothing here, even though
                        // the phone watcher already enables Next at three.
                        if (txt_phone_number.getText().toString().length() > 4) {
                            getTacPressButton();
                        }
                    } else if ((bnt_next.getText().toString().equals("CONFIRM"))) {
                        if (validationForm1()) {
                            new confirmTacAsyntask().execute();
                        }
                    }
                } else if (rl_two.getVisibility() == View.VISIBLE) {
                    // A valid PIN pair leads to the fingerprint panel, which replaces Next with
                    // the Yes and No buttons.
                    if (validationForm2()) {
                        rl_two.setVisibility(View.GONE);
                        rl_five.setVisibility(View.VISIBLE);
                        bnt_next.setVisibility(View.GONE);
                        ll_fingure_print.setVisibility(View.VISIBLE);
                    }
                } else if (rl_three.getVisibility() == View.VISIBLE) {
                    // Only the local checks run here; the availability check then starts the
                    // sign-up itself.
                    if (validationForm3()) {
                        new verifyUpayIDAsyntask().execute();
                    }
                } else if (rl_six.getVisibility() == View.VISIBLE) {
                    if (validationForm6()) {
                        new SignUpAPIAsyntask().execute();
                    }
                }

            } else {

                new AlertDialog.Builder(RegisterActivityChat.this).setCancelable(false).setTitle(getString(R.string.app_name))
                        .setMessage("Please enter the phone number.").setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

            }
        }
    }

    /**
     * Same exit as the back key.
     */
    private class SignInClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent signInIntent = new Intent(RegisterActivityChat.this, LoginActivityChat.class);
            signInIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(signInIntent);
            finish();
        }
    }

    /**
     * Shows the countries loaded in onCreate as a list dialog and keeps the chosen entry's id in
     * getNationalityCode. The indexes match because items is built from countryMasterModels in
     * order.
     */
    private class CountryOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            final String[] items = new String[BaseActivity.countryMasterModels.size()];

            for (int i = 0; i < BaseActivity.countryMasterModels.size(); i++) {

                items[i] = BaseActivity.countryMasterModels.get(i).getName().toString();

            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivityChat.this);
            builder.setCancelable(true);
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selectedText = items[which];
                    getNationalityCode = BaseActivity.countryMasterModels.get(which).getId().toString();

                }
            });

            builder.show();
        }
    }

    /**
     * Handles Enter or the IME done action on the phone field. Fewer than 9 characters shows the
     * inline error; otherwise the phone check starts. Returning false leaves the event unconsumed,
     * so default editor handling still runs.
     */
    private class DoneButtonClickListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {

                if (txt_phone_number.getText().toString().length() < 9) {

                    txt_error_number.setVisibility(View.VISIBLE);
                    txt_error_number.setText("* Incorrect number");
                } else {
                    getTacPressButton();

                }
            }
            return false;
        }
    }

    /**
     * Runs fingerprint authentication. Only a match sets fingurePrint to "true" and moves on to
     * the security image panel; every other outcome shows a toast and stays on the fingerprint
     * panel.
     */
    private class YesOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            KFingerprintManager fingerprintManager = createFingerprintManagerInstance();
            fingerprintManager.authenticate(new KFingerprintManager.AuthenticationCallback() {

                @Override
                public void onAuthenticationSuccess() {
                    // Authentication is successful.
                    fingurePrint = "true";
                    bnt_next.setVisibility(View.VISIBLE);
                    ll_fingure_print.setVisibility(View.GONE);
                    rl_five.setVisibility(View.GONE);
                    rl_four.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccessWithManualPassword(String password) {
                    // Authentication is successful, but the password was entered manually.
                    Toast.makeText(RegisterActivityChat.this, "Manual password: " + password, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFingerprintNotRecognized() {
                    // The authentication was failed
                    Toast.makeText(RegisterActivityChat.this, "Fingerprint not recognized", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAuthenticationFailedWithHelp(String help) {
                    // Authentication failed; show the help message.
                    Toast.makeText(RegisterActivityChat.this, help, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFingerprintNotAvailable() {
                    // Fingerprint scanner not detected in the device
                    Toast.makeText(RegisterActivityChat.this, "Fingerprint not available", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled() {
                    // Authentication has been canceled by the user.
                    Toast.makeText(RegisterActivityChat.this, "Operation cancelled by user", Toast.LENGTH_SHORT).show();
                }
            }, getSupportFragmentManager());
        }
    }

    /**
     * Skips fingerprint setup and moves to the security image panel; fingurePrint keeps its
     * current value.
     */
    private class NoOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            bnt_next.setVisibility(View.VISIBLE);
            ll_fingure_print.setVisibility(View.GONE);
            rl_five.setVisibility(View.GONE);
            rl_four.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows the password rule text in a non-cancelable dialog.
     */
    private class ShowPasswordDetailsOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            alertPasswordRule("Your password must have: \n\n8 or more characters \n(Example: passw0rD) \n\nUpper and lowercase letters \n(Example: uU) \n\nAt least 1 number \n(Example: 3) ");
        }
    }

    /**
     * Saves the tapped image's id and marks its position in the adapter's static sSelected field,
     * then notifies the adapter so the grid redraws the highlight. The position indexes
     * imageItems, the same list the adapter displays.
     */
    private class GridViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SecurityImagesObject object = imageItems.get(position);

            getImageCode = object.getId();
            SecurityImageAdapter.sSelected = position;
            securityImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests a TAC with the raw typed number, without the country code prefix or the
     * leading-zero check that getTacPressButton applies.
     */
    private class TACOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            getMphoneNumber = txt_phone_number.getText().toString();

            if (getMphoneNumber.length() == 0) {
                BaseActivityChat.showToast(RegisterActivityChat.this, "Please enter the mobile number");
                return;
            }

            new getTACAsyntask().execute();
        }

    }

    /**
     * Phone field watcher: any edit hides the number error and the TAC row and resets Next to
     * "NEXT", so a changed number must be checked again. Empty input disables Next, one or two
     * characters show "* Incorrect number", and three or more enable it. Example: "12" shows the
     * error and "123" enables Next.
     */
    public class addListenerOnTextChange implements TextWatcher {

        private Context mContext;
        EditText mEdittextview;

        public addListenerOnTextChange(Context context, EditText edittext) {
            this.mContext = context;
            this.mEdittextview = edittext;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            txt_error_number.setVisibility(View.GONE);
            relativeTacNumber.setVisibility(View.GONE);
            if ((txt_phone_number.getText().toString().equals(""))) {
                txt_error_number.setVisibility(View.GONE);
                bnt_next.setBackground(RegisterActivityChat.this.getResources().getDrawable(R.drawable.country_spinner_bg));
                bnt_next.setEnabled(false);
                bnt_next.setText("NEXT");
            } else if (txt_phone_number.getText().toString().length() < 3) {
                txt_error_number.setVisibility(View.VISIBLE);
                txt_error_number.setText("* Incorrect number");
                bnt_next.setBackground(RegisterActivityChat.this.getResources().getDrawable(R.drawable.country_spinner_bg));
                bnt_next.setEnabled(false);
                bnt_next.setText("NEXT");
            } else {
                bnt_next.setBackground(RegisterActivityChat.this.getResources().getDrawable(R.drawable.country_spinner_bg_enabled));
                bnt_next.setEnabled(true);
                bnt_next.setText("NEXT");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Hides the email error as soon as the text changes.
     */
    public class addListenerOnEmailIdTextChange implements TextWatcher {

        private Context mContext;
        EditText mEdittextview;

        public addListenerOnEmailIdTextChange(Context context, EditText edittext) {
            this.mContext = context;
            this.mEdittextview = edittext;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            txt_email_err.setVisibility(View.GONE);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Hides the ID-taken error on any edit, so a stale "already exists" message disappears while
     * the user retypes.
     */
    public class addListenerOnUserNameTextChange implements TextWatcher {

        private Context mContext;
        EditText mEdittextview;

        public addListenerOnUserNameTextChange(Context context, EditText edittext) {
            this.mContext = context;
            this.mEdittextview = edittext;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            txtUsernameError.setVisibility(View.GONE);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Hides the confirm-password error on any edit.
     */
    public class addListenerOnRePasswordTextChange implements TextWatcher {

        private Context mContext;
        EditText mEdittextview;

        public addListenerOnRePasswordTextChange(Context context, EditText edittext) {
            this.mContext = context;
            this.mEdittextview = edittext;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            txtRepasswordError.setVisibility(View.GONE);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Hides the password error on any edit.
     */
    public class addListenerOnPasswordTextChange implements TextWatcher {

        private Context mContext;
        EditText mEdittextview;

        public addListenerOnPasswordTextChange(Context context, EditText edittext) {
            this.mContext = context;
            this.mEdittextview = edittext;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            txtPasswordError.setVisibility(View.GONE);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

    /**
     * Spinner adapter over a list of strings, used for both the nationality and the country
     * spinner. It keeps the caller's list itself, so later changes to that list show up in the
     * spinner. Each call builds a new TextView and ignores the recycled view passed in.
     */
    private class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        /**
         * Loaded once per adapter. Only the closed spinner view uses it; the drop-down rows keep
         * the default font.
         */
        Typeface apptypeface = ResourcesCompat.getFont(RegisterActivityChat.this, R.font.montserrat_regular_0);
        private ArrayList<String> items;
        private final Context activity;

        public CustomSpinnerAdapter(Context context, ArrayList<String> asr) {
            this.items = asr;
            activity = context;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int i) {
            return items.get(i);
        }

        /**
         * Row ids are simply the positions.
         */
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {

            TextView txtView = new TextView(RegisterActivityChat.this);
            txtView.setPadding(30, 16, 16, 16);
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            txtView.setGravity(Gravity.LEFT);

            txtView.setText(items.get(position));
            txtView.setTextColor(RegisterActivityChat.this.getResources().getColor(R.color.underline_bg));
            return txtView;
        }

        public View getView(int i, View view, ViewGroup viewgroup) {

            TextView txt = new TextView(RegisterActivityChat.this);
            txt.setGravity(Gravity.LEFT);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            txt.setPadding(10, 16, 10, 16);
            txt.setTypeface(apptypeface);
            txt.setText(items.get(i));
            txt.setTextColor(RegisterActivityChat.this.getResources().getColor(R.color.underline_bg));
            return txt;
        }
    }
}
