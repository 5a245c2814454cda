/*
 * Runs a six-panel sign-up wizard. Only one of rl_one to rl_six is visible at a time, and that
 * panel decides what Next, the back key and the header's left icon do. Going forward, the user
 * enters a phone number and TAC (rl_one), then username, email and password (rl_three), then a
 * transaction PIN (rl_two), then makes a fingerprint choice (rl_five), picks a security image
 * (rl_four) and ticks the consent boxes (rl_six). Each AsyncTask stores its raw response in a
 * field during doInBackground and parses it in onPostExecute on the UI thread, so those fields and
 * the progress dialogs are shared state. A successful signup stores the returned tokens, fetches
 * the user profile and opens the screen named by its redirect_page_id.
 */
package com.pelneno.UChatPay.upay.activity.Register;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.activity.business.CompanyDetails;
import com.pelneno.UChatPay.upay.activity.individual.PersonalDetails;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.intro.MainLogin;
import com.pelneno.UChatPay.upay.activity.intro.RegType;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityView;
import com.pelneno.UChatPay.upay.old.adapter.SecurityImagesObject;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;
import com.jesusm.kfingerprintmanager.KFingerprintManager;
import com.rilixtech.CountryCodePicker;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members used here but not declared here, such as getMainURL, getSK, getCID, getCP,
 * getCryptPassword, showToast, countryMasterModels and the session fields written in usersuccess,
 * are inherited from BaseActivity. The wizard's position is never stored in a variable: every
 * handler reads it back from which rl_ panel is VISIBLE, so any new panel must be hidden and shown
 * in the same way.
 */
public class RegisterNewActivity extends BaseActivity {

    RadioButton chk_year, chk_terms_and_condition;
    /**
     * The six wizard panels, plus two sub-areas of rl_one. relativeTacNumber holds the TAC field
     * and is hidden whenever the phone number is edited. relativeIncorrectTac is the mismatch
     * warning shown under the PIN confirmation row.
     */
    RelativeLayout rl_five, rl_six, rl_one, rl_two, rl_three, rl_four, relativeTacNumber, relativeIncorrectTac;
    Button bnt_next, bnt_yes, bnt_no;
    EditText txt_phone_number, txt_tac_number, txt_transaction_pin, txt_transaction_pin1, txt_fullname, txt_username, txt_email, txt_password, txt_repassword;
    /**
     * confirmPhoneNumaber is built from the picker's dialling code plus the typed digits, then
     * replaced by its E.164 form. It becomes null when convertPhoneNumberToE164 cannot parse it,
     * and the TAC, verify, confirm and signup calls all send this value.
     */
    String selected_country, getMphoneNumber, confirmPhoneNumaber;
    GridView gv_security_image;
    /**
     * Filled by getSecurityImagesAsyntask in server order; a grid position is used directly as an
     * index into this list when the user taps an image.
     */
    ArrayList<SecurityImagesObject> imageItems = new ArrayList<>();
    SecurityImageAdapter securityImageAdapter;
    private PrefManager prefManager;
    /**
     * Each field is written on the background thread by one or more AsyncTasks and read back in
     * their onPostExecute. getResult is shared by the TAC confirmation, signup and security-image
     * tasks, so the last task to finish its request decides what it holds.
     */
    private String getResult, getTACResult, getPhoneNumberResult, getUserResult;
    /**
     * pContactsProgress is reassigned by confirmTacAsyntask, SignUpAPIAsyntask and userAsyntask;
     * each task dismisses whichever dialog the field points to when its onPostExecute runs.
     */
    private ProgressDialog pContactsProgress, pContactsTACProgress, pVerifyNumberProgress, pVerifyUpayIDProgress;
    /**
     * Set from the verify-details response: true means the server did not report the value as
     * taken. Both must be true before rl_three can advance.
     */
    boolean email_id_check, upay_id_check;
    private String getUpayIDResult;
    CountryCodePicker ccp;
    Spinner countrySpinner;
    String getNationalityCode = "";
    /**
     * Id of the tapped security image. It stays empty until a grid item is clicked, which is what
     * validationForm4 tests before rl_four can advance, and it is sent as usi on signup.
     */
    String getImageCode = "";
    AppCompatEditText countryCode;
    LinearLayout ll_fingure_print;
    /**
     * Kept as the text "false" or "true" because it is sent unchanged as the ufp signup parameter;
     * only a successful fingerprint authentication changes it.
     */
    String fingurePrint = "false";
    TextView txt_request_tac, txt_password_rule, txtTimerText;
    private int dialogTheme;
    PinEntryEditText pinEntry, pinEntryConfirm;
    LinearLayout linerPin1, linerPin2;
    PhoneNumberUtil phoneUtil;
    /**
     * Holds the first PIN once six digits are entered, so the confirmation listener can compare
     * against it. It is replaced each time the first PIN is completed again.
     */
    String pinNumber = "";

    /**
     * Inline error labels, each hidden again by its field's TextWatcher as soon as the user edits
     * that field.
     */
    TextView txtEmailError, txtPasswordError, txtRepasswordError, txtUsernameError, txtTacError, txt_error_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initUI, because every findViewById there reads from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);

        prefManager = new PrefManager(this);
        phoneUtil = PhoneNumberUtil.getInstance();

        // Order matters: initUI looks up the views, setListeners attaches handlers to them, and
        // headerSetup wires the header that also navigates between panels.
        initUI();
        setListeners();
        headerSetup();
        // The list is emptied before the image request starts because getSecurityImagesAsyntask
        // only appends to it.
        imageItems.clear();
        ccp.registerPhoneNumberTextView(countryCode);
        getSecurityImagesAsyntask getsecury = new getSecurityImagesAsyntask();
        getsecury.execute();

        // The country list comes from a bundled JSON asset whose "data" array holds one entry per
        // country. Any exception ends the loop and is swallowed, leaving countryMasterModels with
        // whatever entries were added before the failure.
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray jsonArray = obj.getJSONArray("data");
            countryMasterModels.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                countryMasterModels.add(getCountryListObject(RegisterNewActivity.this, String.valueOf(jsonArray.getJSONObject(i))));
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Looks up every view the listeners and validators use. initSpinner runs first so the country
     * spinner is ready before the rest.
     */
    public void initUI() {
        initSpinner();

        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        rl_one = (RelativeLayout) findViewById(R.id.rl_one);
        countryCode = (AppCompatEditText) findViewById(R.id.countryCode);
        txt_phone_number = (EditText) findViewById(R.id.txt_phone_number);
        txt_tac_number = (EditText) findViewById(R.id.txt_tac_number);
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
        rl_four = (RelativeLayout) findViewById(R.id.rl_four);
        gv_security_image = (GridView) findViewById(R.id.gv_security_image);
        rl_five = (RelativeLayout) findViewById(R.id.rl_five);
        bnt_yes = (Button) findViewById(R.id.btn_yes);
        bnt_no = (Button) findViewById(R.id.btn_no);
        ll_fingure_print = (LinearLayout) findViewById(R.id.ll_fingure_print);
        rl_six = (RelativeLayout) findViewById(R.id.rl_six);
        chk_year = (RadioButton) findViewById(R.id.chk_year);
        chk_terms_and_condition = (RadioButton) findViewById(R.id.chk_terms_and_condition);
        bnt_next = (Button) findViewById(R.id.bnt_next);
        txt_error_number = (TextView) findViewById(R.id.txt_error_number);
        relativeTacNumber = (RelativeLayout) findViewById(R.id.relative_tac_number);
        txtTacError = (TextView) findViewById(R.id.txt_tac_error);
        txtUsernameError = (TextView) findViewById(R.id.txt_username_error);
        txtEmailError = (TextView) findViewById(R.id.txt_email_error);
        txtPasswordError = (TextView) findViewById(R.id.txt_password_error);
        txtRepasswordError = (TextView) findViewById(R.id.txt_repassword_error);
        pinEntry = (PinEntryEditText) findViewById(R.id.txt_pin_entry);
        pinEntryConfirm = (PinEntryEditText) findViewById(R.id.txt_pin_entry2);
        txtTimerText = (TextView) findViewById(R.id.txt_timer_text);

        // Gives the phone field a Done action so DoneButtonClickListener receives IME_ACTION_DONE
        // and can start the number check from the keyboard.
        txt_phone_number.setImeOptions(EditorInfo.IME_ACTION_DONE);

        linerPin1 = (LinearLayout) findViewById(R.id.liner_pin_1);
        linerPin2 = (LinearLayout) findViewById(R.id.liner_pin_2);
        relativeIncorrectTac = (RelativeLayout) findViewById(R.id.relative_incorrect_tac);
        // The PIN confirmation row and its mismatch warning start hidden. The first PIN listener
        // reveals the row only after six digits are entered.
        linerPin2.setVisibility(View.GONE);
        relativeIncorrectTac.setVisibility(View.GONE);

    }


    /**
     * Fills the spinner with a single country name through CustomSpinnerAdapter. The selection is
     * copied into selected_country by the listener below.
     */
    private void initSpinner() {
        countrySpinner = (Spinner) findViewById(R.id.countrySpinner);
        ArrayList<String> countryList = new ArrayList<String>();
        countryList.add("Malaysia");
        CustomSpinnerAdapter spinnerArrayAdapter = new CustomSpinnerAdapter(
                this, countryList);
        countrySpinner.setAdapter(spinnerArrayAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selected_country = parent.getItemAtPosition(pos).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }


    /**
     * Attaches click, editor and text-change handlers. initUI must have run first, otherwise every
     * view field here is still null.
     */
    public void setListeners() {
        txt_request_tac.setOnClickListener(new RegisterNewActivity.TACOnClickListener());
        txt_password_rule.setOnClickListener(new RegisterNewActivity.ShowPasswordDetailsOnClickListener());
        bnt_yes.setOnClickListener(new RegisterNewActivity.YesOnClickListener());
        bnt_no.setOnClickListener(new RegisterNewActivity.NoOnClickListener());
        gv_security_image.setOnItemClickListener(new RegisterNewActivity.GridViewItemClickListener());
        bnt_next.setOnClickListener(new RegisterNewActivity.NextOnClickListener());
        txt_phone_number.setOnEditorActionListener(new RegisterNewActivity.DoneButtonClickListener());
        txt_phone_number.addTextChangedListener(new addListenerOnTextChange(this, txt_phone_number));
        txt_username.addTextChangedListener(new addListenerOnUserNameTextChange(this, txt_username));
        txt_email.addTextChangedListener(new addListenerOnEmailIdTextChange(this, txt_email));
        txt_password.addTextChangedListener(new addListenerOnPasswordTextChange(this, txt_password));
        txt_repassword.addTextChangedListener(new addListenerOnRePasswordTextChange(this, txt_repassword));
        // Restricts which characters can be typed into the username, using the filter provided by
        // Utility.
        txt_username.setFilters(new InputFilter[]{Utility.Companion.getInstance().getInputFilter()});

        // set a listener to enter the code when the max character limit has been reached
        pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                // Only a six-character entry counts. It stores the PIN, reveals the confirmation
                // row and clears any earlier confirmation, so a changed first PIN must be
                // confirmed again.
                if (str.length() == 6) {
                    Toast.makeText(RegisterNewActivity.this, "SUCCESS", Toast.LENGTH_SHORT).show();
                    linerPin2.setVisibility(View.VISIBLE);
                    pinNumber = pinEntry.getText().toString().trim();
                    relativeIncorrectTac.setVisibility(View.GONE);
                    pinEntryConfirm.setText("");
                } else {
                    Toast.makeText(RegisterNewActivity.this, "FAIL", Toast.LENGTH_SHORT).show();
                    linerPin2.setVisibility(View.GONE);
                }
            }
        });

        pinEntryConfirm.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
            @Override
            public void onPinEntered(CharSequence str) {
                // A complete confirmation is compared with pinNumber. A match hides the warning
                // and a mismatch shows it; validationForm2 repeats the comparison when Next is
                // pressed.
                if (str.length() == 6) {
                    if (pinNumber.toString().trim().equals(str.toString())) {
                        relativeIncorrectTac.setVisibility(View.GONE);
                        Toast.makeText(RegisterNewActivity.this, "SUCCESS", Toast.LENGTH_SHORT).show();
                    } else {
                        relativeIncorrectTac.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(RegisterNewActivity.this, "FAIL", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Handles the request-TAC text. Unlike getTacPressButton, it sends the TAC request straight
     * away, without first asking the server whether the number is already registered.
     */
    private class TACOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getMphoneNumber = txt_phone_number.getText().toString();
            // An empty field only shows a toast, so neither the number conversion nor a request
            // runs.
            if (getMphoneNumber.length() == 0) {
                showToast(RegisterNewActivity.this, "Please enter the mobile number");
            } else {
                try {
                    // Joins the picker's code and the typed digits. For example "+60" with
                    // "123456789" gives "+60123456789", which the next line normalises to E.164.
                    confirmPhoneNumaber = ccp.getSelectedCountryCodeWithPlus().toString() + getMphoneNumber;
                    confirmPhoneNumaber = convertPhoneNumberToE164(getApplicationContext(), confirmPhoneNumaber);

                    // The E.164 string is parsed again with the picker's region to check validity.
                    // An invalid or unparseable number shows a toast and no request is made.
                    Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(confirmPhoneNumaber, ccp.getSelectedCountryNameCode());
                    boolean isValid = phoneUtil.isValidNumber(swissNumberProto);

                    if (isValid) {
                        getTACAsyntask getPhoneNumberTAC = new getTACAsyntask();
                        getPhoneNumberTAC.execute();
                    } else {
                        Toast.makeText(RegisterNewActivity.this, "Please check your mobile number.", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberParseException e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterNewActivity.this, "Please check your mobile number.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Steps back along the forward order: rl_two goes to rl_three, rl_three to rl_one, rl_four to
     * rl_five, rl_five to rl_two and rl_six to rl_four. From rl_one it returns to MainLogin with
     * CLEAR_TOP and finishes this screen.
     */
    @Override
    public void onBackPressed() {

        if (rl_one.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(RegisterNewActivity.this, MainLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (rl_two.getVisibility() == View.VISIBLE) {
            rl_two.setVisibility(View.GONE);
            rl_three.setVisibility(View.VISIBLE);
        } else if (rl_three.getVisibility() == View.VISIBLE) {
            rl_three.setVisibility(View.GONE);
            rl_one.setVisibility(View.VISIBLE);
        } else if (rl_four.getVisibility() == View.VISIBLE) {
            rl_four.setVisibility(View.GONE);
            rl_five.setVisibility(View.VISIBLE);

            // rl_five is operated only by its Yes and No buttons, so Next is hidden and the
            // fingerprint row shown whenever that panel becomes visible; leaving rl_five reverses
            // both.
            bnt_next.setVisibility(View.GONE);
            ll_fingure_print.setVisibility(View.VISIBLE);
        } else if (rl_five.getVisibility() == View.VISIBLE) {
            rl_five.setVisibility(View.GONE);
            bnt_next.setVisibility(View.VISIBLE);
            ll_fingure_print.setVisibility(View.GONE);
            rl_two.setVisibility(View.VISIBLE);
        } else if (rl_six.getVisibility() == View.VISIBLE) {
            rl_six.setVisibility(View.GONE);
            rl_four.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new manager for each Yes click, using the literal "KEY" and the dialogTheme style
     * for its authentication dialog.
     */
    private KFingerprintManager createFingerprintManagerInstance() {
        KFingerprintManager kFingerprintManager = new KFingerprintManager(this, "KEY");
        kFingerprintManager.setAuthenticationDialogStyle(dialogTheme);
        return kFingerprintManager;
    }

    /**
     * Header views found inside the included header layout; headerSetup assigns them and attaches
     * their handlers.
     */
    private View header;
    private FrameLayout headerHeader;
    private ImageView iconleft, iconRight, centerTitle;
    private TextView rightTitle;

    /**
     * Left icon steps back one panel, and the right title returns to
     * MainLogin.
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
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText("Login");

        // Moves between panels differently from onBackPressed: rl_two and rl_three both go to
        // rl_one, rl_four to rl_three, rl_five to rl_four and rl_six to rl_five. Next and the
        // fingerprint row are toggled when rl_five is left or entered.
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rl_one.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(RegisterNewActivity.this, MainLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                } else if (rl_two.getVisibility() == View.VISIBLE) {
                    rl_one.setVisibility(View.VISIBLE);
                    rl_two.setVisibility(View.GONE);
                } else if (rl_three.getVisibility() == View.VISIBLE) {
                    rl_one.setVisibility(View.VISIBLE);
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
                Intent intent = new Intent(RegisterNewActivity.this, MainLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The dialog cannot be cancelled by touch or the back key, so its no-op Back button is the
     * only way to close it.
     */
    public void alertPasswordRule(String success) {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Password")
                .setMessage(success)

                .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    public boolean checkEmail(String email) {

        String expression2 = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
        if (email.matches(expression2)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Checks rl_one's fields for emptiness only; whether the number is valid and whether the TAC
     * is correct are decided by the number parser and confirmTacAsyntask.
     */
    public boolean validationForm1() {
        if (txt_phone_number.getText().toString().equals("")) {
            Toast.makeText(RegisterNewActivity.this, "Please enter Phone Number.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (txt_tac_number.getText().toString().equals("")) {
            Toast.makeText(RegisterNewActivity.this, "Please enter TAC Number.", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the checks in order and reports only the first failure: both PINs present, each
     * exactly six characters, then equal. For example, "123456" with "123457" passes the length
     * checks and fails on the comparison.
     */
    public boolean validationForm2() {
        if (pinEntry.getText().toString().equals("")) {
            Toast.makeText(RegisterNewActivity.this, "Please enter Transaction Pin.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (pinEntryConfirm.getText().toString().equals("")) {
            Toast.makeText(RegisterNewActivity.this, "Please enter Confirm Transaction Pin.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (pinEntry.getText().length() != 6) {
            Toast.makeText(RegisterNewActivity.this, "Please enter Transaction Pin 6 Digit.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (pinEntryConfirm.getText().length() != 6) {
            Toast.makeText(RegisterNewActivity.this, "Please enter Confirm Transaction Pin 6 Digit.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!pinEntry.getText().toString().equals(pinEntryConfirm.getText().toString())) {
            Toast.makeText(RegisterNewActivity.this, "Please check both Transaction Pin.", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops at the first failing field and writes its message into that field's inline label
     * instead of a toast. Email must match checkEmail and have at least 5 characters. Password and
     * confirmation need at least 8 characters each and must be equal.
     */
    public boolean validationForm3() {
        if (txt_username.getText().toString().equals("")) {
            txtUsernameError.setVisibility(View.VISIBLE);
            txtUsernameError.setText("Please enter User Name.");
            return false;
        } else if (txt_email.getText().toString().equals("")) {
            txtEmailError.setVisibility(View.VISIBLE);
            txtEmailError.setText("Please enter Email Address.");
            return false;
        } else if (!checkEmail(txt_email.getText().toString().trim())) {
            txtEmailError.setVisibility(View.VISIBLE);
            txtEmailError.setText("Please enter valid Email Address.");
            return false;
        } else if (txt_email.getText().toString().length() < 5) {
            txtEmailError.setVisibility(View.VISIBLE);
            txtEmailError.setText("Please enter minimum 5 characters");
            return false;
        } else if (txt_password.getText().toString().equals("")) {
            txtPasswordError.setVisibility(View.VISIBLE);
            txtPasswordError.setText("Please enter Password.");
            return false;
        } else if (txt_password.getText().toString().length() < 8) {
            txtPasswordError.setVisibility(View.VISIBLE);
            txtPasswordError.setText("Please enter minimum 8 characters");
            return false;
        } else if (txt_repassword.getText().toString().equals("")) {
            txtRepasswordError.setVisibility(View.VISIBLE);
            txtRepasswordError.setText("Please enter Confirm Password.");
            return false;
        } else if (txt_repassword.getText().toString().length() < 8) {
            txtRepasswordError.setVisibility(View.VISIBLE);
            txtRepasswordError.setText("Please enter minimum 8 characters");
            return false;
        } else if (!txt_repassword.getText().toString().equals(txt_password.getText().toString())) {
            txtRepasswordError.setVisibility(View.VISIBLE);
            txtRepasswordError.setText("Please check both password.");
            return false;
        } else {
            return true;
        }
    }

    public boolean validationForm4() {
        if (getImageCode.equals("")) {
            Toast.makeText(RegisterNewActivity.this, "Please select the Security Image", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Always passes; rl_five is normally left through its Yes and No buttons rather than through
     * Next.
     */
    public boolean validationForm5() {
        return true;
    }

    /**
     * Both consent radio buttons must be checked before the signup request is sent; the terms box
     * is tested first.
     */
    public boolean validationForm6() {
        if (!chk_terms_and_condition.isChecked()) {
            Toast.makeText(RegisterNewActivity.this, "Please tick Terms and Conditions.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!chk_year.isChecked()) {
            Toast.makeText(RegisterNewActivity.this, "Please tick your age confirmation.", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }


    /**
     * Shows a fixed confirmation; the response body passed in is not displayed.
     */
    protected void TACsuccess(String response) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("We have sent a TAC to the mobile number.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Serves as the shared error dialog for the TAC, verify, confirm and signup tasks. An empty
     * message is replaced by the default SMS-system text, so a caller can pass "" when it has
     * nothing specific to show.
     */
    protected void TACfailed(String error) {
        txtRepasswordError.setVisibility(View.GONE);
        if (error.length() == 0 || error.equalsIgnoreCase("")) {
            error = "Something wrong with SMS system, please report this to the support team.";
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Shown when a task gets a null or empty response, and by usersuccess when the redirect id is
     * not one it knows.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(RegisterNewActivity.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Called once the TAC is confirmed; it moves from the phone panel to the account-details
     * panel, rl_three, not to rl_two.
     */
    protected void success(String response) {
        rl_one.setVisibility(View.GONE);
        rl_three.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the signup tokens in the inherited fields and in PrefManager, then fetches the user
     * profile. Parse errors are swallowed, so the profile request still runs with whatever token
     * PrefManager already holds.
     */
    protected void successLogin(String response) {


        try {
            JSONObject jsonObject = new JSONObject(response);
            passAccessToken = jsonObject.getString("access_token");
            passRefreshToken = jsonObject.getString("refresh_token");

            prefManager.setPassaccessToken(passAccessToken);
            prefManager.setPassrefreshToken(passRefreshToken);
            prefManager.setUpgradeStatus(true);
        } catch (Exception e) {
        }
        userAsyntask loginUser = new userAsyntask();
        loginUser.execute();
    }


    /**
     * Tries two parses and returns the E.164 text of the first that works. With the empty region
     * only a number that already starts with "+" parses, e.g. "+60123456789". Otherwise the SIM's
     * country ISO code, upper-cased, is used as the region. The result is null when both attempts
     * throw.
     */
    public static String convertPhoneNumberToE164(Context context, String phoneNumber) {
        String countryCode = "";
        String phoneNumberE164 = null;
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumberProto = phoneNumberUtil.parse(phoneNumber, "");
            phoneNumberE164 = phoneNumberUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
            //here return statement is helpful when you have found phone number prefixed with countrycode
            return phoneNumberE164;
        } catch (Exception e) {
        }
        // Reached only when the region-less parse threw; a failure here, including a missing SIM
        // country, makes the method return null.
        try {
            countryCode = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase();
            Phonenumber.PhoneNumber phoneNumberProto = phoneNumberUtil.parse(phoneNumber, countryCode);
            phoneNumberE164 = phoneNumberUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);

        } catch (Exception e) {
            e.getMessage();
            phoneNumberE164 = null;
        }

        return phoneNumberE164;
    }

    /**
     * Reads the profile from getUserResult, which its caller also passes in as response, and
     * copies fields into PrefManager and inherited session fields. Then it maps redirect_page_id
     * to the next screen. If any required key is missing, the catch leaves redirectPageId as "",
     * which ends in the error dialog below.
     */
    protected void usersuccess(String response) {

        int getResponseType = 0;
        String redirectPageId = "";
        try {

            profileDetailsJSON = response;
            // The body is expected to hold "data" as an object with "id" and an "attributes"
            // object; role_id and redirect_page_id inside attributes are required, while the other
            // keys are read only if present.
            JSONObject jsonObject = new JSONObject(getUserResult);
            String data = jsonObject.getString("data");


            JSONObject jsonObjectAttributes = new JSONObject(data);
            USER_ID = jsonObjectAttributes.getString("id");
            String attributes = jsonObjectAttributes.getString("attributes");

            JSONObject jsonObejct = new JSONObject(attributes);
            String role_id = jsonObejct.getString("role_id");
            prefManager.setRoleId(role_id);

            if (jsonObejct.has("phonecode")) {
                user_mobile_number = jsonObejct.getString("phonecode");
            }

            if (jsonObejct.has("account_type")) {
                prefManager.setAccountType(jsonObejct.getString("account_type"));
            }

            if (jsonObejct.has("qr_code_acc_no")) {
                accountQRCode = jsonObejct.getString("qr_code_acc_no");
                // Keeps only the text after the first comma: "abc,xyz" becomes "xyz". Without a
                // comma, indexOf returns -1, so the substring starts at 0 and the whole value is
                // kept.
                accountQRCode = accountQRCode.substring(accountQRCode.indexOf(",") + 1);
            }

            if (jsonObejct.has("contact_type")) {
                if (jsonObejct.has("phone_number")) {
                    String contact_type = jsonObejct.getString("contact_type");
                    String phone_number = jsonObejct.getString("phone_number");

                    // phoneNumberTAC is set only when both keys exist and the contact type is
                    // "Mobile", compared without regard to case.
                    if (contact_type.equalsIgnoreCase("Mobile")) {
                        phoneNumberTAC = phone_number;
                    }
                }
            }

            if (jsonObejct.has("payment_methods")) {
                try {

                    // The four lists are parallel, one entry per payment method at the same index.
                    // They are cleared only inside this branch, and a missing key in any method
                    // goes to the inner catch, leaving the entries added so far.
                    USerBankID.clear();
                    UserBankName.clear();
                    UserBankImage.clear();
                    UserBankCode.clear();

                    JSONArray jsonArray_payment_methods = jsonObejct.getJSONArray("payment_methods");
                    for (int i = 0; i < jsonArray_payment_methods.length(); i++) {

                        JSONObject jsonObject_payment_methods = jsonArray_payment_methods.getJSONObject(i);
                        USerBankID.add(jsonObject_payment_methods.getString("id"));
                        UserBankName.add(jsonObject_payment_methods.getString("name"));
                        UserBankImage.add(jsonObject_payment_methods.getString("image"));
                        UserBankCode.add(jsonObject_payment_methods.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A trailing "Add Image" entry is appended to all four lists after the methods,
            // whether or not payment_methods was present.
            USerBankID.add("99999");
            UserBankName.add("Add Image");
            UserBankImage.add("rectangle_30");
            UserBankCode.add("code");

            String redirect_page_id;
            JSONObject jsonObejct_redirect_page_id = new JSONObject(attributes);
            // Read last, so any earlier failure in this try skips it and redirectPageId stays
            // empty.
            redirect_page_id = jsonObejct_redirect_page_id.getString("redirect_page_id");
            redirectPageId = redirect_page_id;
            prefManager.setRedirectPageId(redirectPageId);
        } catch (Exception e) {
            String s = e.getMessage();
        }

        checkLogin = redirectPageId;

        // Maps the id text to a number: "3" gives 3, while "", "8" or any other text gives -1.
        switch (checkLogin) {
            case "0":
                getResponseType = 0;
                break;
            case "1":
                getResponseType = 1;
                break;
            case "2":
                getResponseType = 2;
                break;
            case "3":
                getResponseType = 3;
                break;
            case "4":
                getResponseType = 4;
                break;
            case "5":
                getResponseType = 5;
                break;
            case "6":
                getResponseType = 6;
                break;
            case "7":
                getResponseType = 7;
                break;
            default:
                getResponseType = -1;
                break;
        }

        Intent intent = null;

        // 0 opens RegType, 1 PersonalDetails, 2 CompanyDetails, and 3 to 7 all open
        // HomeScreenActivityView. -1 leaves intent null, so only the error dialog is shown and the
        // activity stays open.
        switch (getResponseType) {

            case 0:
                intent = new Intent(RegisterNewActivity.this, RegType.class);
                break;
            case 1:
                intent = new Intent(RegisterNewActivity.this, PersonalDetails.class);
                break;
            case 2:
                intent = new Intent(RegisterNewActivity.this, CompanyDetails.class);
                break;
            case 3:
                intent = new Intent(RegisterNewActivity.this, HomeScreenActivityView.class);
                break;
            case 4:
                intent = new Intent(RegisterNewActivity.this, HomeScreenActivityView.class);
                break;
            case 5:
                intent = new Intent(RegisterNewActivity.this, HomeScreenActivityView.class);
                break;
            case 6:
                intent = new Intent(RegisterNewActivity.this, HomeScreenActivityView.class);
                break;
            case 7:
                intent = new Intent(RegisterNewActivity.this, HomeScreenActivityView.class);
                break;
            default:
                nointernetConnection();
                break;
        }

        if (intent != null) {
            // Replaces the stored userName record with loginUsername before leaving, deleting
            // first so only one record exists under that key.
            BaseActivityChat.dBOthers.deleteRecord("userName");
            BaseActivityChat.dBOthers.insertRecord("userName", loginUsername);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows the message in a dialog that can be closed only with its BACK button.
     */
    protected void userfailed(String error) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Routes Next by the visible panel. rl_one, rl_three and rl_six advance only after their
     * server call succeeds in onPostExecute. rl_two, rl_four and rl_five switch panels here as
     * soon as validation passes.
     */
    private class NextOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (rl_one.getVisibility() == View.VISIBLE) {
                if (validationForm1()) {
                    new confirmTacAsyntask().execute();
                }
            } else if (rl_two.getVisibility() == View.VISIBLE) {
                if (validationForm2()) {

                    rl_two.setVisibility(View.GONE);
                    rl_five.setVisibility(View.VISIBLE);

                    bnt_next.setVisibility(View.GONE);
                    ll_fingure_print.setVisibility(View.VISIBLE);
                }
            } else if (rl_three.getVisibility() == View.VISIBLE) {
                if (validationForm3()) {
                    new verifyUpayIDAsyntask().execute();
                }
            } else if (rl_four.getVisibility() == View.VISIBLE) {
                if (validationForm4()) {
                    rl_four.setVisibility(View.GONE);
                    rl_six.setVisibility(View.VISIBLE);
                }
            } else if (rl_five.getVisibility() == View.VISIBLE) {
                if (validationForm5()) {
                    rl_five.setVisibility(View.GONE);
                    rl_four.setVisibility(View.VISIBLE);
                }
            } else if (rl_six.getVisibility() == View.VISIBLE) {

                if (validationForm6()) {
                    SignUpAPIAsyntask signup = new SignUpAPIAsyntask();
                    signup.execute();
                }
            }
        }
    }

    /**
     * Asks the server whether the email and username are already in use. Its progress dialog
     * reuses the phone-number title.
     */
    private class verifyUpayIDAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pVerifyUpayIDProgress = new ProgressDialog(RegisterNewActivity.this);
            pVerifyUpayIDProgress.setTitle("Verifying phone number");
            pVerifyUpayIDProgress.setMessage("Please wait..");
            pVerifyUpayIDProgress.show();
            pVerifyUpayIDProgress.setCancelable(false);
            pVerifyUpayIDProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {
            // The JSON reply is expected to contain an "email" object and an "upay_id" object,
            // each with a "status" field.
            RestClient client = new RestClient(getMainURL() + "/api/verify/details");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("reqtac"));
            client.AddParam("email", txt_email.getText().toString());
            client.AddParam("upay_id", txt_username.getText().toString());

            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failed request is only printed, so getResponse decides what reaches onPostExecute;
            // null or empty leads to the connection dialog.
            getUpayIDResult = client.getResponse();
            return null;

        }

        protected void onPostExecute(String result) {
            pVerifyUpayIDProgress.dismiss();

            if (getUpayIDResult != null && getUpayIDResult.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(getUpayIDResult);
                    JSONObject jsonObjectEmail = jsonObject.getJSONObject("email");
                    JSONObject jsonObjectUpayID = jsonObject.getJSONObject("upay_id");

                    // A status of the text "true" means the email is taken. A null, missing or
                    // other status counts as available.
                    if (!jsonObjectEmail.isNull("status") && jsonObjectEmail.getString("status").equals("true")) {
                        email_id_check = false;
                        txtEmailError.setVisibility(View.VISIBLE);
                    } else {
                        email_id_check = true;
                        txtEmailError.setVisibility(View.GONE);
                    }

                    if (!jsonObjectUpayID.isNull("status") && jsonObjectUpayID.getString("status").equals("true")) {
                        txtUsernameError.setVisibility(View.VISIBLE);
                        upay_id_check = false;
                    } else {
                        upay_id_check = true;
                        txtUsernameError.setVisibility(View.GONE);
                    }

                    // Both checks must pass to move from rl_three to rl_two. Otherwise the error
                    // label of each taken value is shown.
                    if (email_id_check && upay_id_check) {
                        rl_three.setVisibility(View.GONE);
                        rl_two.setVisibility(View.VISIBLE);
                    } else {
                        txtUsernameError.setVisibility(upay_id_check ? View.GONE : View.VISIBLE);
                        txtEmailError.setVisibility(email_id_check ? View.GONE : View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A missing "email" or "upay_id" object, or a body that is not JSON, ends here
                    // with the default error dialog.
                    TACfailed("");
                }
                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }
        }
    }

    /**
     * Requests a TAC SMS for confirmPhoneNumaber. Reached from the request-TAC text directly, or
     * after verifyPhoneNumberAsyntask finds the number unregistered.
     */
    private class getTACAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pContactsTACProgress = new ProgressDialog(RegisterNewActivity.this);
            pContactsTACProgress.setTitle("TAC Request");
            pContactsTACProgress.setMessage("Please wait..");
            pContactsTACProgress.show();
            pContactsTACProgress.setCancelable(false);
            pContactsTACProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {
            RestClient client = new RestClient(getMainURL() + "/api/reqtac/tacr");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("reqtac"));
            client.AddParam("pn", confirmPhoneNumaber);

            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getTACResult = client.getResponse();
            return null;

        }

        protected void onPostExecute(String result) {
            pContactsTACProgress.dismiss();

            // Handles three outcomes. An "error" object shows its message. A "data" object whose
            // tac_status is exactly "Success" shows the sent dialog. Anything else, including a
            // parse failure, shows the default error and hides the TAC row and Next button.
            if (getTACResult != null && getTACResult.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(getTACResult);
                    if (!jsonObject.isNull("error")) {
                        String error = jsonObject.getString("error");
                        // The error value is itself an object, and only its "message" text is
                        // shown.
                        error = new JSONObject(error).getString("message");
                        TACfailed(error);
                    } else {
                        String data = jsonObject.getString("data");
                        jsonObject = new JSONObject(data);
                        if (jsonObject.getString("tac_status").equals("Success")) {
                            TACsuccess(getTACResult);
                        } else {
                            TACfailed("");
                            // INVISIBLE keeps the space the views occupy; editing the phone number
                            // hides the TAC row again, and a later successful number check shows
                            // both again.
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
     * Checks with the server whether the number is already registered before any TAC is sent;
     * started only from getTacPressButton.
     */
    private class verifyPhoneNumberAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pVerifyNumberProgress = new ProgressDialog(RegisterNewActivity.this);
            pVerifyNumberProgress.setTitle("Verifying phone number");
            pVerifyNumberProgress.setMessage("Please wait..");
            pVerifyNumberProgress.show();
            pVerifyNumberProgress.setCancelable(false);
            pVerifyNumberProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {
            RestClient client = new RestClient(getMainURL() + "/api/verify/mobile-number");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("reqtac"));
            client.AddParam("mobile_number", confirmPhoneNumaber);

            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getPhoneNumberResult = client.getResponse();
            return null;

        }

        protected void onPostExecute(String result) {
            pVerifyNumberProgress.dismiss();

            if (getPhoneNumberResult != null && getPhoneNumberResult.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(getPhoneNumberResult);
                    // A status of the text "true" means the number exists, and the flow stops at a
                    // toast. Any other status reveals the TAC row and Next, then chains the TAC
                    // request.
                    if (!jsonObject.isNull("status") && jsonObject.getString("status").equals("true")) {
                        Toast.makeText(RegisterNewActivity.this, "Phone number already exist!", Toast.LENGTH_SHORT).show();
                    } else {
                        relativeTacNumber.setVisibility(View.VISIBLE);
                        bnt_next.setVisibility(View.VISIBLE);
                        getTACAsyntask getPhoneNumberTAC = new getTACAsyntask();
                        getPhoneNumberTAC.execute();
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
     * Sends the typed TAC with the number to be confirmed. A "data" object whose tac_confirm is
     * exactly "Yes" moves the wizard to rl_three through success.
     */
    private class confirmTacAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pContactsProgress = new ProgressDialog(RegisterNewActivity.this);
            pContactsProgress.setTitle("Contact Details");
            pContactsProgress.setMessage("Please wait..");
            pContactsProgress.show();
            pContactsProgress.setCancelable(false);
            pContactsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {
            String phnNumber = "";
            RestClient client = new RestClient(getMainURL() + "/api/confirmtacr");
            String[] phoneNo = null;
            try {
                // Splitting "+60123456789" on "+" gives ["", "60123456789"], so index 1 is the
                // number without the plus. A null number or one without "+" throws; the exception
                // is caught and mobile_number is sent as "".
                phoneNo = confirmPhoneNumaber.split("\\+");
                phnNumber = phoneNo[1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("confirmtacr"));
            client.AddParam("tac", txt_tac_number.getText().toString());
            client.AddParam("mobile_number", phnNumber);

            try {
                // Sent as GET, as are the security-image and user requests; the other calls here
                // use POST.
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            return null;

        }

        protected void onPostExecute(String result) {
            pContactsProgress.dismiss();

            if (getResult != null && getResult.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(getResult);
                    if (!jsonObject.isNull("error")) {
                        String error = jsonObject.getString("error");
                        error = new JSONObject(error).getString("message");
                        TACfailed(error);
                    } else {
                        String data = jsonObject.getString("data");
                        jsonObject = new JSONObject(data);
                        if (jsonObject.getString("tac_confirm").equals("Yes")) {

                            // setFocusable(true) runs after success has already hidden rl_one,
                            // which holds this field.
                            success(getResult);
                            txt_tac_number.setFocusable(true);

                        } else {
                            // Both a non-"Yes" confirmation and an unparseable body show the same
                            // "Please Check Tac Number" dialog, and the wizard stays on rl_one.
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
     * Sends the collected registration data. It starts only from rl_six after validationForm6, so
     * every earlier panel has already been validated.
     */
    private class SignUpAPIAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pContactsProgress = new ProgressDialog(RegisterNewActivity.this);
            pContactsProgress.setTitle("Contact Details");
            pContactsProgress.setMessage("Please wait..");
            pContactsProgress.show();
            pContactsProgress.setCancelable(false);
            pContactsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {
            RestClient client = new RestClient(getMainURL() + "/api/auth/signup");
            client.AddHeader("Accept", "application/json");
            // Reuses the "confirmtacr" key for sk and, unlike the verify, TAC and user calls,
            // sends no Authorization header.
            client.AddParam("sk", getSK("confirmtacr"));
            client.AddParam("uchat_id", txt_username.getText().toString());
            client.AddParam("ue", txt_email.getText().toString());
            // The password goes through getCryptPassword before sending, while the PIN (utp) is
            // sent as typed in the first PIN field.
            client.AddParam("up", getCryptPassword(txt_password.getText().toString()));
            client.AddParam("usi", getImageCode);
            client.AddParam("uci", "2");
            client.AddParam("utc", "1");
            client.AddParam("utp", pinEntry.getText().toString());
            client.AddParam("cid", getCID());
            client.AddParam("cp", getCP());
            client.AddParam("scope", "upay-user");
            // umn is the normalised E.164 number, including the plus, unlike the TAC confirmation,
            // which strips it.
            client.AddParam("umn", confirmPhoneNumaber);
            client.AddParam("ufn", "TEST");
            client.AddParam("ufid", "false");
            // Sends "true" only if fingerprint authentication succeeded on rl_five; the No button
            // leaves "false".
            client.AddParam("ufp", fingurePrint);

            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            return null;

        }

        protected void onPostExecute(String result) {
            pContactsProgress.dismiss();

            if (getResult != null && getResult.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(getResult);
                    // An "error" object shows its message. Any other valid JSON goes to
                    // successLogin, which needs access_token and refresh_token.
                    if (!jsonObject.isNull("error")) {
                        String error = jsonObject.getString("error");
                        error = new JSONObject(error).getString("message");
                        TACfailed(error);
                    } else {
                        successLogin(getResult);
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or an error without a message, shows the generic
                    // try-again text rather than the raw response.
                    TACfailed(getResources().getString(R.string.something_wrong_try_again_later));
                }
                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }

        }
    }

    /**
     * Starts fingerprint authentication. Only the success callback changes state; the other
     * callbacks show a toast and leave the user on rl_five to retry or press No.
     */
    private class YesOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            KFingerprintManager manager = createFingerprintManagerInstance();
            manager.authenticate(new KFingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSuccess() {
                    Toast.makeText(RegisterNewActivity.this, "Successfully authenticated", Toast.LENGTH_SHORT).show();
                    // Records the opt-in and moves on to the security-image panel, restoring Next,
                    // which stays hidden while rl_five is shown.
                    fingurePrint = "true";
                    bnt_next.setVisibility(View.VISIBLE);
                    ll_fingure_print.setVisibility(View.GONE);
                    rl_five.setVisibility(View.GONE);
                    rl_four.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccessWithManualPassword(String password) {
                    // The manual password is put into the toast text.
                    Toast.makeText(RegisterNewActivity.this, "Manual password: " + password, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFingerprintNotRecognized() {
                    Toast.makeText(RegisterNewActivity.this, "Fingerprint not recognized", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onAuthenticationFailedWithHelp(String help) {
                    Toast.makeText(RegisterNewActivity.this, help, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFingerprintNotAvailable() {
                    Toast.makeText(RegisterNewActivity.this, "Fingerprint not available", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled() {
                    Toast.makeText(RegisterNewActivity.this, "Operation cancelled by user", Toast.LENGTH_SHORT).show();
                }
            }, getSupportFragmentManager());
        }
    }

    /**
     * Skips fingerprint setup. fingurePrint keeps its value, and the same panel switch as a
     * successful authentication is applied.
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
     * Lists the names from countryMasterModels in their loaded order, so the tapped index also
     * selects the matching model whose id becomes getNationalityCode.
     */
    private class CountryOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            String[] items = new String[countryMasterModels.size()];
            for (int i = 0; i < countryMasterModels.size(); i++) {
                items[i] = countryMasterModels.get(i).getName().toString();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterNewActivity.this);

            builder.setCancelable(true);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String selectedText = items[which];
                    // Uses the same index into countryMasterModels as into items, which holds
                    // because items was filled in that list's order.
                    getNationalityCode = countryMasterModels.get(which).getId().toString();
                }
            });
            builder.show();

        }
    }


    /**
     * Stores the tapped image's id for signup and marks its position for highlighting.
     */
    private class GridViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SecurityImagesObject listItem = imageItems.get(position);
            getImageCode = listItem.getId();
            // sSelected is static on SecurityImageAdapter, so the marked position is shared by
            // every instance of the adapter; notifyDataSetChanged redraws the grid so the mark
            // shows.
            SecurityImageAdapter.sSelected = position;
            securityImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the fixed password rules; they are not enforced by validationForm3, which checks only
     * length and equality.
     */
    private class ShowPasswordDetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            alertPasswordRule("Your password must have: \n\n8 or more characters \n(Example: passw0rD) " +
                    "\n\nUpper and lowercase letters \n(Example: uU) \n\nAt least 1 number \n(Example: 3) ");
        }
    }

    /**
     * Loads the selectable security images once in onCreate, without a progress dialog or
     * Authorization header.
     */
    private class getSecurityImagesAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {
            RestClient client = new RestClient(getMainURL() + "/api/secure-image/uba");
            client.AddHeader("Accept", "application/json");

            try {
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Writes the shared getResult field, the same field the TAC confirmation and signup
            // tasks use.
            getResult = client.getResponse();
            return null;

        }

        protected void onPostExecute(String result) {

            if (getResult != null && getResult.length() != 0) {
                try {

                    JSONObject jsonObject = new JSONObject(getResult);
                    // "data" is read as text and parsed again as an array; each element needs id,
                    // uba_image and image_path, or the catch shows "No Image Found".
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                    if (jsonArray.length() != 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject_security_image = jsonArray.getJSONObject(i);
                            String imageId = jsonObject_security_image.getString("id");
                            String UbaImage = jsonObject_security_image.getString("uba_image");
                            String ImagePath = jsonObject_security_image.getString("image_path");

                            // Appends to imageItems; onCreate clears the list before the request,
                            // so a single load has no duplicates.
                            imageItems.add(new SecurityImagesObject(imageId, UbaImage, ImagePath));
                        }

                        // The adapter is created only when at least one image arrived. With an
                        // empty array, securityImageAdapter stays null and the grid has nothing to
                        // tap.
                        securityImageAdapter = new SecurityImageAdapter(RegisterNewActivity.this,
                                R.layout.adapter_security_image_new, imageItems);
                        gv_security_image.setAdapter(securityImageAdapter);

                    } else {
                        new AlertDialog.Builder(RegisterNewActivity.this)
                                .setCancelable(false)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage("No Image Found")
                                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }
                } catch (Exception e) {

                    new AlertDialog.Builder(RegisterNewActivity.this)
                            .setCancelable(false)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("No Image Found")
                            .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }
        }
    }

    /**
     * Fetches the profile of the account just created, using the access token saved by
     * successLogin, and hands the reply to usersuccess.
     */
    private class userAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pContactsProgress = new ProgressDialog(RegisterNewActivity.this);
            pContactsProgress.setTitle("Contact Details");
            pContactsProgress.setMessage("Please wait..");
            pContactsProgress.show();
            pContactsProgress.setCancelable(false);
            pContactsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arguments) {

            RestClient client = new RestClient(getMainURL() + "/api/user");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("user"));

            try {
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getUserResult = client.getResponse();
            return null;
        }

        protected void onPostExecute(String result) {
            pContactsProgress.dismiss();
            // Any non-empty body goes to usersuccess: directly when it parses as JSON, and from
            // the catch when it does not. There, the missing keys take usersuccess to its error
            // dialog.
            if (getUserResult != null && getUserResult.length() != 0) {

                try {
                    JSONObject jsonObject_USER = new JSONObject(getUserResult);

                    if (getUserResult != null) {
                        usersuccess(getUserResult);
                    } else {
                        String error = getResources().getString(R.string.connection_problem_try_again_later);
                        String data = "";
                        try {
                            data = new JSONObject(error).getString("message");
                            JSONObject jsonObj = new JSONObject(data);

                            // Joins every string in each array under the message object's keys
                            // onto the resource text, separating the parts with blank lines.
                            for (Iterator<String> keys = jsonObj.keys(); keys.hasNext(); ) {
                                String keyName = keys.next();

                                String value = jsonObj.getString(keyName);
                                JSONArray jsonArray = new JSONArray(value);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String errorPosition = jsonArray.getString(i);
                                    if (error.length() == 0) {
                                        error += errorPosition;
                                    } else {
                                        error += "\n\n" + errorPosition;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            error = data;
                        }
                        userfailed(error);
                    }
                } catch (Exception e) {
                    usersuccess(getUserResult);
                }
                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }

        }
    }

    /**
     * Starts the same number check as the request flow when the keyboard's Done or Enter is used
     * on the phone field.
     */
    private class DoneButtonClickListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            // A hardware Enter arrives with a non-null event, while the soft keyboard's Done may
            // pass a null event, so both are tested.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

                // Fewer than 9 characters is rejected locally: "12345678" shows the inline error,
                // and "123456789" goes on to getTacPressButton.
                if (txt_phone_number.getText().toString().length() < 9) {
                    txt_error_number.setVisibility(View.VISIBLE);
                    txt_error_number.setText("* Incorrect number");
                } else {
                    getTacPressButton();
                }
            }
            // Returning false leaves the action unconsumed, so the system's default handling for
            // Done still runs.
            return false;
        }
    }

    /**
     * Validates the typed number like TACOnClickListener, but then asks the server whether the
     * number is registered, and only that task's reply can lead on to the TAC request.
     */
    public void getTacPressButton() {
        getMphoneNumber = txt_phone_number.getText().toString();
        if (getMphoneNumber.length() == 0) {
            showToast(RegisterNewActivity.this, "Please enter the mobile number");
        } else {
            try {
                confirmPhoneNumaber = ccp.getSelectedCountryCodeWithPlus().toString() + getMphoneNumber;
                confirmPhoneNumaber = convertPhoneNumberToE164(getApplicationContext(), confirmPhoneNumaber);

                // The E.164 string is parsed again with the picker's region; a failed parse or an
                // invalid number shows a toast and no request is made.
                Phonenumber.PhoneNumber swissNumberProto = phoneUtil.parse(confirmPhoneNumaber, ccp.getSelectedCountryNameCode());
                boolean isValid = phoneUtil.isValidNumber(swissNumberProto);

                if (isValid) {
                    new verifyPhoneNumberAsyntask().execute();
                } else {
                    Toast.makeText(RegisterNewActivity.this, "Please check your mobile number.", Toast.LENGTH_SHORT).show();
                }
            } catch (NumberParseException e) {
                e.printStackTrace();
                Toast.makeText(RegisterNewActivity.this, "Please check your mobile number.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Draws spinner rows as plain TextViews in the bundled font. A new view is built on every call
     * instead of reusing the passed view, which is cheap here with a single entry.
     */
    private class CustomSpinnerAdapter extends BaseAdapter implements
            SpinnerAdapter {
        /**
         * Loaded once when the adapter is constructed and shared by both the closed view and the
         * drop-down rows.
         */
        Typeface typeface = ResourcesCompat.getFont(RegisterNewActivity.this, R.font.montserrat_regular_0);
        private final Context activity;
        private ArrayList<String> items;

        public CustomSpinnerAdapter(Context context,
                                    ArrayList<String> items) {
            this.items = items;
            activity = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            TextView txt = new TextView(RegisterNewActivity.this);
            // setPadding takes pixels, while the text size is given in dip, so the padding does
            // not scale with screen density.
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            txt.setTypeface(typeface);
            txt.setGravity(Gravity.CENTER);
            txt.setText(items.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(RegisterNewActivity.this);
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            txt.setPadding(36, 16, 36, 16);
            txt.setTypeface(typeface);
            // The closed spinner shows a left and a right drawable around the country name;
            // drop-down rows have neither.
            txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group16, 0, R.drawable.path26, 0);
            txt.setText(items.get(i));
            txt.setTextColor(Color.parseColor("#000000"));
            return txt;
        }
    }

    /**
     * Any edit to the phone number hides the number error and the TAC row, so a TAC already
     * requested for the old number cannot be entered until the number is checked again.
     */
    public class addListenerOnTextChange implements TextWatcher {
        private Context mContext;
        EditText mEdittextview;

        public addListenerOnTextChange(Context context, EditText edittext) {
            mContext = context;
            mEdittextview = edittext;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            txt_error_number.setVisibility(View.GONE);
            relativeTacNumber.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Clears the username error on any edit, including one the input filter changes.
     */
    public class addListenerOnUserNameTextChange implements TextWatcher {
        private Context mContext;
        EditText mEdittextview;

        public addListenerOnUserNameTextChange(Context context, EditText edittext) {
            mContext = context;
            mEdittextview = edittext;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            txtUsernameError.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Hides the email error on any edit, whether it came from validationForm3 or from the server's
     * taken-email check.
     */
    public class addListenerOnEmailIdTextChange implements TextWatcher {
        private Context mContext;
        EditText mEdittextview;

        public addListenerOnEmailIdTextChange(Context context, EditText edittext) {
            mContext = context;
            mEdittextview = edittext;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            txtEmailError.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Hides only the password error; a mismatch message on the confirmation field stays until that
     * field is edited.
     */
    public class addListenerOnPasswordTextChange implements TextWatcher {
        private Context mContext;
        EditText mEdittextview;

        public addListenerOnPasswordTextChange(Context context, EditText edittext) {
            mContext = context;
            mEdittextview = edittext;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            txtPasswordError.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Hides the confirmation error on edit. TACfailed also hides this label whenever an error
     * dialog is shown.
     */
    public class addListenerOnRePasswordTextChange implements TextWatcher {
        private Context mContext;
        EditText mEdittextview;

        public addListenerOnRePasswordTextChange(Context context, EditText edittext) {
            mContext = context;
            mEdittextview = edittext;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            txtRepasswordError.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
