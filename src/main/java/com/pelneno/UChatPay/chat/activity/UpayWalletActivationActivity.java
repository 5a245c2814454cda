/*
 * Drives wallet activation in three steps: the user enters a six-digit transaction PIN twice,
 * chooses whether to enrol a fingerprint, then picks a security image before the activation
 * request is sent. onCreate wires the views and starts a background fetch of the selectable
 * images. The PIN watchers show the confirm button only when both entries match, and that button
 * leads through validationForm to the fingerprint dialog, whose answer sets fingurePrint and swaps
 * the PIN rows for the image grid. Confirming an image posts the PIN, image id and fingerprint
 * flag. A response without an error stores the returned tokens, fetches the user profile into
 * BaseActivity statics and preferences, and opens the home screen.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.others.UPayFunction;
import com.pelneno.UChatPay.upay.activity.Register.SecurityImageAdapter;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityView;
import com.pelneno.UChatPay.upay.old.adapter.SecurityImagesObject;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.jesusm.kfingerprintmanager.KFingerprintManager;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Steps are changed by toggling the visibility of the PIN rows, the mismatch notice and the
 * security image grid inside one layout rather than by opening other screens.
 */
public class UpayWalletActivationActivity extends AppCompatActivity {

    /**
     * Raw response bodies of the image list, activation and user profile requests. Each is written
     * in its task's doInBackground and read back in the matching onPostExecute on the UI thread,
     * where null or empty is treated as a connection failure.
     */
    private String getResult, getImageResult, getUserResult;
    /**
     * Passed as the fingerprint dialog style; no line in this class assigns it, so it keeps the
     * int default of 0.
     */
    private int dialogTheme;

    GridView gv_security_image;
    SecurityImageAdapter securityImageAdapter;
    /**
     * Built from the image list response in the order the grid adapter shows it, so a grid
     * position indexes straight into this list. It is only appended to, never cleared.
     */
    ArrayList<SecurityImagesObject> imageItems = new ArrayList<>();
    /**
     * Shared by the activation and profile tasks. Each onPreExecute replaces it and each
     * onPostExecute dismisses it; this works because the profile task is only started after the
     * activation task's dialog is dismissed.
     */
    private ProgressDialog pContactsProgress;
    /**
     * getImageCode stays empty until a grid tap, and the confirm button refuses to send while it
     * is empty. fingurePrint is kept as the text "true" or "false" because it is sent verbatim as
     * the ufp parameter. pinNumber is the first PIN captured when it reaches six characters.
     */
    String getImageCode = "", fingurePrint = "false", pinNumber = "";

    RelativeLayout security_image_gridlayout, relativeIncorrectTac, transaction_pin_layout;
    LinearLayout linerPin1, linerPin2, loadingLayout;
    Button bnt_yes, bnt_no, btn_confirm_pin;
    PinEntryEditText pinEntry, pinEntryConfirm;
    Button security_image_cancel_button, security_image_confirm_button;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upay_wallet_activation);
        prefManager = new PrefManager(this);

        security_image_gridlayout = findViewById(R.id.security_image_gridlayout);
        transaction_pin_layout = findViewById(R.id.transaction_pin_layout);
        bnt_yes = findViewById(R.id.btn_yes);
        bnt_no = findViewById(R.id.btn_no);

        pinEntry = findViewById(R.id.txt_pin_entry);
        pinEntryConfirm = findViewById(R.id.txt_pin_entry2);

        // setKeyListener also takes the input type from the listener it is given, so the digits
        // listener set after TYPE_NULL decides both the accepted characters (0 to 9) and the input
        // type the field reports.
        pinEntry.setInputType(InputType.TYPE_NULL);
        pinEntry.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // Focus starts on the first PIN field so typing goes there before the confirm row is
        // visible.
        pinEntry.requestFocus();

        pinEntryConfirm.setInputType(InputType.TYPE_NULL);
        pinEntryConfirm.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        btn_confirm_pin = findViewById(R.id.btn_confirm_pin);
        linerPin1 = findViewById(R.id.liner_pin_1);
        linerPin2 = findViewById(R.id.liner_pin_2);
        loadingLayout = findViewById(R.id.loadingLayout);
        relativeIncorrectTac = findViewById(R.id.relative_incorrect_tac);

        // The confirm row stays hidden until the first PIN reaches six characters.
        linerPin2.setVisibility(View.GONE);

        relativeIncorrectTac.setVisibility(View.GONE);

        gv_security_image = (GridView) findViewById(R.id.security_image_gridview);
        security_image_cancel_button = (Button) findViewById(R.id.security_image_cancel_button);
        security_image_confirm_button = (Button) findViewById(R.id.security_image_confirm_button);

        setListeners();
        gv_security_image.setOnItemClickListener(new GridViewItemClickListener());
        // Three separate ButtonClickListener instances share one switch on the view id, so each
        // button's behaviour lives in ButtonClickListener.onClick.
        security_image_cancel_button.setOnClickListener(new ButtonClickListener());
        security_image_confirm_button.setOnClickListener(new ButtonClickListener());
        btn_confirm_pin.setOnClickListener(new ButtonClickListener());
        // Fetched once per creation; the grid stays empty until the response is parsed in
        // onPostExecute.
        new getSecurityImagesAsyntask().execute();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly; nothing entered here is saved.
        finish();
    }

    /**
     * The first watcher captures the PIN and reveals the confirm row at exactly six characters;
     * the second compares its own text with that capture.
     */
    private void setListeners() {
        // Show the keyboard and watch both PIN fields
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state, so it shows the keyboard only if it is
        // hidden at this point.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        pinEntry.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                // Only a length of exactly six counts; at any other length the confirm row is
                // hidden, so deleting one digit from a full PIN hides it again.
                if (s.length() == 6) {
                    linerPin2.setVisibility(View.VISIBLE);
                    // The captured value is what the confirm field is compared against. The
                    // confirm field is cleared next, so the user must retype it after any change
                    // to the first PIN.
                    pinNumber = pinEntry.getText().toString().trim();
                    relativeIncorrectTac.setVisibility(View.GONE);
                    pinEntryConfirm.setText("");
                    pinEntryConfirm.requestFocus();
                    // Sets the keyboard's action to Next for the first field once it is complete.
                    pinEntry.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else {
                    linerPin2.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });

        pinEntryConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Nothing changes until the confirmation reaches six characters. For example, with
                // "123456" captured, typing "123456" shows the confirm button, while "123457"
                // hides it and shows the mismatch notice.
                if (s.length() == 6) {
                    // Only the captured PIN is trimmed; the confirmation text is compared as
                    // typed.
                    if (pinNumber.trim().equals(s.toString()))
                    {
                        relativeIncorrectTac.setVisibility(View.GONE);
                        btn_confirm_pin.setVisibility(View.VISIBLE);

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard once the two entries match so the confirm button is
                        // not covered.
                        imm.hideSoftInputFromWindow(pinEntryConfirm.getWindowToken(), 0);
                    } else {
                        btn_confirm_pin.setVisibility(View.GONE);
                        relativeIncorrectTac.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Builds a fresh manager on every call with the fixed key name "KEY" and the dialogTheme
     * style.
     */
    private KFingerprintManager createFingerprintManagerInstance() {
        KFingerprintManager mFingerprintManager = new KFingerprintManager(this, "KEY");
        mFingerprintManager.setAuthenticationDialogStyle(dialogTheme);
        return mFingerprintManager;
    }

    /**
     * Shown when a request gives a null or empty response. It hides the loading layout, and its
     * button only dismisses the dialog, so the user stays on the current step.
     */
    protected void nointernetConnection() {
        loadingLayout.setVisibility(View.GONE);
        // print errors
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(getResources().getString(R.string.something_wrong_try_again_later));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // no thing
            }
        });
        alertDialog.show();
    }

    /**
     * A successful scan (YES) and NO both end in the same view state, with the image grid shown
     * and the PIN rows hidden; they differ only in the fingurePrint value. Other fingerprint
     * outcomes only show a toast and leave the PIN step visible, so confirm can be pressed again.
     */
    private void showEnableFingerPrintDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage("Would you like to enable fingerprint?"); // Message Body
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                KFingerprintManager mFingerprintManager = createFingerprintManagerInstance();
                // The library shows its authentication dialog through the support fragment manager
                // and reports the outcome through the callbacks below.
                mFingerprintManager.authenticate(new KFingerprintManager.AuthenticationCallback() {

                    @Override
                    public void onSuccessWithManualPassword(String password) {
                        Toast.makeText(UpayWalletActivationActivity.this,
                                "Manual password: " + password, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onAuthenticationSuccess() {
                        Toast.makeText(UpayWalletActivationActivity.this,
                                "Successfully authenticated", Toast.LENGTH_SHORT).show();

                        // Kept as "true" until the user answers the dialog again; it is sent with
                        // the activation request.
                        fingurePrint = "true";
                        security_image_gridlayout.setVisibility(View.VISIBLE);
                        btn_confirm_pin.setVisibility(View.GONE);
                        linerPin1.setVisibility(View.GONE);
                        linerPin2.setVisibility(View.GONE);
                        relativeIncorrectTac.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAuthenticationFailedWithHelp(String help) {

                        Toast.makeText(UpayWalletActivationActivity.this,
                                help, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onFingerprintNotRecognized() {
                        Toast.makeText(UpayWalletActivationActivity.this,
                                "Fingerprint not recognized", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled() {
                        Toast.makeText(UpayWalletActivationActivity.this,
                                "Operation cancelled by user", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFingerprintNotAvailable() {
                        Toast.makeText(UpayWalletActivationActivity.this,
                                "Fingerprint not available", Toast.LENGTH_SHORT).show();
                    }

                }, getSupportFragmentManager());

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reset explicitly because the user can return from the image grid through the
                // cancel button after an earlier successful scan set it to "true".
                fingurePrint = "false";
                security_image_gridlayout.setVisibility(View.VISIBLE);
                btn_confirm_pin.setVisibility(View.GONE);
                linerPin1.setVisibility(View.GONE);
                linerPin2.setVisibility(View.GONE);
                relativeIncorrectTac.setVisibility(View.GONE);
            }
        });
        alertDialog.show();
    }

    /**
     * Checks run in order and the first failure shows its toast and returns false. For example,
     * "12345" with "123456" passes both empty checks and fails the first length check with the
     * six-digit message.
     */
    public boolean validationForm() {

        if (pinEntry.getText().toString().equals("")) {
            Toast.makeText(UpayWalletActivationActivity.this, "Please enter Transaction Pin.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (pinEntryConfirm.getText().toString().equals("")) {
            Toast.makeText(UpayWalletActivationActivity.this, "Please enter Confirm Transaction Pin.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (pinEntry.getText().length() != 6) {
            Toast.makeText(UpayWalletActivationActivity.this, "Please enter Transaction Pin 6 Digit.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (pinEntryConfirm.getText().length() != 6) {
            Toast.makeText(UpayWalletActivationActivity.this, "Please enter Confirm Transaction Pin 6 Digit.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!pinEntry.getText().toString().equals(pinEntryConfirm.getText().toString())) {
            Toast.makeText(UpayWalletActivationActivity.this, "Transaction PINs do not match.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Shows the activation error text from the server, or the generic error string when the
     * response could not be parsed. The BACK button only closes the dialog, leaving the image grid
     * in place for another try.
     */
    private void TACfailed(String message) {

        // An empty message is replaced with a fixed notice so the dialog never has a blank body.
        if (message.length() == 0 || message.equalsIgnoreCase("")) {
            message = "Something wrong with SMS system, please report this to the support team.";
        }

        // print errors
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(message); // Message Body
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "BACK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // no thing
            }
        });
        alertDialog.show();
    }

    /**
     * The parameter hides the getResult field of the same name; here it holds the activation
     * response body.
     */
    protected void successLogin(String getResult) {
        try {
            JSONObject jsonRootObject = new JSONObject(getResult);
            prefManager.setPassaccessToken(jsonRootObject.getString("access_token"));
            prefManager.setPassrefreshToken(jsonRootObject.getString("refresh_token"));
            // Upgrade status is set only when both tokens were read, because a missing key throws
            // first and the catch skips the remaining lines.
            prefManager.setUpgradeStatus(true);
        } catch (Exception e) {

        }
        // Runs even when token parsing failed, because the catch above is empty. The tokens are
        // stored first, and userAsyntask builds its Authorization header from
        // PrefManager.getPassaccessToken.
        new userAsyntask().execute();
    }

    // profile add success start main screen
    protected void usersuccess(String result) {
        // Stays "" if parsing fails before redirect_page_id is read, and that empty value is still
        // copied to checkLogin below while navigation goes ahead.
        String redirectPageId = "";
        try {

            // Stores the result parameter, while the parsing below reads the getUserResult field;
            // userAsyntask passes that same field as result, so both hold the same text.
            BaseActivity.profileDetailsJSON = result;

            JSONObject objectUI = new JSONObject(getUserResult);
            // getString returns a nested object as its JSON text, so re-parsing it yields the same
            // data object; the same happens for attributes below.
            String dataS = objectUI.getString("data");
            JSONObject dataObject = new JSONObject(dataS);

            String id = dataObject.getString("id");
            BaseActivity.USER_ID = id;

            String attributes = dataObject.getString("attributes");
            JSONObject object = new JSONObject(attributes);
            String role_id = object.getString("role_id");
            prefManager.setRoleId(role_id);

            // Boolean.parseBoolean is true only for "true" in any case, so a value such as "1"
            // stores false.
            if (object.has("wallet_activated")) {
                String active = object.getString("wallet_activated");
                prefManager.setActiveWallet(Boolean.parseBoolean(active));

            }

            if (object.has("local")) {
                String active = object.getString("local");

                // Only the exact text "1" counts as true; any other value, including "true",
                // stores false.
                if (active.equals("1")) {
                    prefManager.setIsMalaysian(true);
                } else {
                    prefManager.setIsMalaysian(false);
                }
            }

            if (object.has("phonecode")) {
                String phonecode = object.getString("phonecode");
                BaseActivity.user_mobile_number = phonecode;
            }

            if (object.has("qr_code_acc_no")) {

                BaseActivity.accountQRCode = object.getString("qr_code_acc_no");
                // Keeps the text after the first comma, so "abc,123" becomes "123". Without a
                // comma indexOf returns -1 and substring(0) keeps the whole value.
                int pos = BaseActivity.accountQRCode.indexOf(",");
                BaseActivity.accountQRCode = BaseActivity.accountQRCode.substring(pos + 1);
            }

            if (object.has("contact_type") && object.has("phone_number")) {
                String contact_type = object.getString("contact_type");

                String phone_number = object.getString("phone_number");
                // The number is stored only when contact_type is "Mobile" in any case; otherwise
                // phoneNumberTAC keeps its earlier value.
                if (contact_type.equalsIgnoreCase("Mobile")) {
                    BaseActivity.phoneNumberTAC = phone_number;
                }
            }

            // The four lists are parallel: index i in each describes the same payment method, so
            // they are cleared and filled together.
            BaseActivity.USerBankID.clear();
            BaseActivity.UserBankName.clear();
            BaseActivity.UserBankImage.clear();
            BaseActivity.UserBankCode.clear();
            if (object.has("payment_methods")) {
                // A malformed entry throws out of the loop and is caught here, so entries added
                // before it stay and the rest of the profile is still processed.
                try {
                    JSONArray tokensObjArray = object.getJSONArray("payment_methods");
                    for (int i = 0; i < tokensObjArray.length(); i++) {
                        JSONObject object1 = tokensObjArray.getJSONObject(i);

                        // Each entry's id, name, image and code are added to the four lists in
                        // that order.
                        String user_bank = object1.getString("id");
                        BaseActivity.USerBankID.add(user_bank);

                        String bank_code = object1.getString("name");
                        BaseActivity.UserBankName.add(bank_code);

                        String bank_name_upload = object1.getString("image");
                        BaseActivity.UserBankImage.add(bank_name_upload);

                        String bank_image_upload_path = object1.getString("code");
                        BaseActivity.UserBankCode.add(bank_image_upload_path);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This trailing entry is appended on every call, after any payment methods, so it is
            // always last. The lists are cleared first whether or not payment_methods is present.
            BaseActivity.USerBankID.add("99999");
            BaseActivity.UserBankName.add("Add Image");
            BaseActivity.UserBankImage.add("rectangle_30");
            BaseActivity.UserBankCode.add("code");

            // redirect_page_id is required here; a missing key throws to the outer catch after all
            // the values above have already been applied.
            JSONObject object2 = new JSONObject(attributes);
            redirectPageId = object2.getString("redirect_page_id");

            prefManager.setRedirectPageId(redirectPageId);
        } catch (Exception e) {
            e.getMessage();
        }
        // Assigned outside the try so it runs even when parsing failed part way.
        BaseActivity.checkLogin = redirectPageId;

        Intent objMain = new Intent(UpayWalletActivationActivity.this, HomeScreenActivityView.class);
        // Deletes any existing userName record before inserting the current loginUsername.
        BaseActivityChat.dBOthers.deleteRecord("userName");
        BaseActivityChat.dBOthers.insertRecord("userName", BaseActivity.loginUsername);
        // CLEAR_TOP closes any activities above an existing home screen instance, and finish
        // removes this screen, so back does not return to activation.
        objMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(objMain);
        finish();
    }

    /**
     * Shows the profile fetch error; its BACK button only closes the dialog and the profile
     * request is not retried.
     */
    protected void userfailed(String message) {

        // print errors
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "BACK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // no thing
            }
        });
        alertDialog.show();
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.security_image_cancel_button:
                    // Returns to the PIN step with both rows and the confirm button visible;
                    // fingurePrint keeps its value until the fingerprint dialog is answered again.
                    security_image_gridlayout.setVisibility(View.GONE);
                    btn_confirm_pin.setVisibility(View.VISIBLE);
                    linerPin1.setVisibility(View.VISIBLE);
                    linerPin2.setVisibility(View.VISIBLE);
                    relativeIncorrectTac.setVisibility(View.GONE);
                    break;

                case R.id.security_image_confirm_button:
                    // Empty means no grid item has been tapped yet.
                    if (!getImageCode.equals("")) {
                        new ActivateWalletAPIAsyntask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please select security image.", Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.btn_confirm_pin:
                    // The activation request is not sent here; a valid PIN only leads on to the
                    // fingerprint dialog and then the image grid.
                    if (validationForm()) {
                        showEnableFingerPrintDialog();
                    }
                    break;

            }
        }
    }

    private class GridViewItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter was built from imageItems, so the tapped position indexes the same list.
            SecurityImagesObject sItem = imageItems.get(position);
            getImageCode = sItem.getId();
            // The position is stored in the adapter's static sSelected field, and
            // notifyDataSetChanged redraws the grid so the change shows.
            SecurityImageAdapter.sSelected = position;
            securityImageAdapter.notifyDataSetChanged();
        }
    }

    private class getSecurityImagesAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // call webservice to get json data
            RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/secure-image/uba");
            client.AddHeader("Accept", "application/json");

            try {
                // A request exception is only printed; the response is still read, and a null or
                // empty body is handled in onPostExecute.
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            // The result travels through the getResult field rather than the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String str) {

            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
            } else {
                try {

                    JSONObject jsonRootObject = new JSONObject(getResult);
                    // "data" is read as text and parsed as an array; a body without it throws to
                    // the catch below and is treated as no images.
                    JSONArray jsonArray = new JSONArray(jsonRootObject.getString("data"));

                    // The loading layout is shown here and hidden in each branch below.
                    loadingLayout.setVisibility(View.VISIBLE);

                    // Iterate the jsonArray and collect the security images
                    if (jsonArray.length() != 0) {
                        String id = "", uba_image = "", image_path = "";

                        gv_security_image.setVisibility(View.VISIBLE);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            id = jsonObject.getString("id");
                            uba_image = jsonObject.getString("uba_image");
                            image_path = jsonObject.getString("image_path");
                            // Each item's id is what a grid tap copies into getImageCode and the
                            // activation request sends as usi.
                            imageItems.add(new SecurityImagesObject(id, uba_image, image_path));

                        }

                        loadingLayout.setVisibility(View.GONE);

                        securityImageAdapter = new SecurityImageAdapter(UpayWalletActivationActivity.this, R.layout.adapter_security_image_new, imageItems);
                        gv_security_image.setAdapter(securityImageAdapter);
                    } else {
                        // With no images the grid is hidden, and the dialog's OK sends the user
                        // back to the PIN layout.
                        gv_security_image.setVisibility(View.GONE);

                        loadingLayout.setVisibility(View.GONE);

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpayWalletActivationActivity.this);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(getResources().getString(R.string.app_name));
                        alertDialog.setMessage("No Image Found"); // Message Body
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                security_image_gridlayout.setVisibility(View.GONE);
                                transaction_pin_layout.setVisibility(View.VISIBLE);
                            }
                        });
                        alertDialog.show();

                    }

                } catch (Exception e) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpayWalletActivationActivity.this);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getResources().getString(R.string.app_name));
                    alertDialog.setMessage("No Image Found"); // Message Body
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loadingLayout.setVisibility(View.GONE);
                            security_image_gridlayout.setVisibility(View.GONE);
                            transaction_pin_layout.setVisibility(View.VISIBLE);
                        }
                    });
                    alertDialog.show();

                }
            }
            super.onPostExecute(str);
        }
    }

    private class ActivateWalletAPIAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Replaces the shared progress dialog; onPostExecute dismisses this instance.
            pContactsProgress = new ProgressDialog(UpayWalletActivationActivity.this);
            pContactsProgress.setTitle("Activating Wallet");
            pContactsProgress.setMessage("Please wait..");
            pContactsProgress.show();
            pContactsProgress.setCancelable(false);
            pContactsProgress.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // call webservice to get json data
            RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/activate-wallet");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            // UPayFunction.getSK is called with "confirmtacr" here and with "user" in the profile
            // request.
            client.AddParam("sk", UPayFunction.getSK("confirmtacr"));
            client.AddParam("usi", getImageCode);
            client.AddParam("utp", pinEntry.getText().toString());
            // ufid is always sent as the fixed text "false".
            client.AddParam("ufid", "false");
            // "true" only after a successful fingerprint scan in the dialog.
            client.AddParam("ufp", fingurePrint);

            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getImageResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            pContactsProgress.dismiss();

            if (getImageResult == null || getImageResult.length() == 0) {
                nointernetConnection();
            } else {
                try {

                    JSONObject jsonRootObject = new JSONObject(getImageResult);
                    // isNull is true both for a missing key and for a JSON null, so either one
                    // counts as success.
                    if (!jsonRootObject.isNull("error")) {

                        String message = "";
                        // The error is parsed as an object; a missing message key throws to the
                        // catch and the generic error text is shown instead.
                        JSONObject objError = new JSONObject(jsonRootObject.getString("error"));

                        message = objError.getString("message");

                        TACfailed(message);
                    } else {
                        // Passes the raw body so successLogin can read both tokens from it.
                        successLogin(getImageResult);
                    }
                } catch (Exception e) {
                    TACfailed(getResources().getString(R.string.something_wrong_try_again_later));
                }
            }
            super.onPostExecute(str);
        }
    }

    private class userAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Replaces the shared progress dialog, which the activation task has already dismissed
            // before starting this one.
            pContactsProgress = new ProgressDialog(UpayWalletActivationActivity.this);
            pContactsProgress.setTitle("Contact Details");
            pContactsProgress.setMessage("Please wait..");
            pContactsProgress.show();
            pContactsProgress.setCancelable(false);
            pContactsProgress.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // call webservice to get json data
            RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/user");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            // Sent as a parameter on a GET request; how it is encoded depends on RestClient.
            client.AddParam("sk", UPayFunction.getSK("user"));

            try {
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getUserResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            pContactsProgress.dismiss();

            if (getUserResult == null || getUserResult.length() == 0) {
                nointernetConnection();
            } else {
                try {

                    JSONObject jsonRootObject = new JSONObject(getUserResult);
                    // Success is decided only by the presence of "data"; its contents are checked
                    // in usersuccess.
                    if (jsonRootObject.has("data"))
                    {
                        usersuccess(getUserResult);
                    } else {
                        String message = getResources().getString(R.string.connection_problem_try_again_later);
                        String errorJson = "";
                        try {
                            // error.message is expected to be JSON text of an object that maps
                            // field names to arrays of strings. Because message starts as the
                            // connection-problem text, each string is appended after a blank line,
                            // so {"phone":["a","b"]} gives the connection text, then "a", then
                            // "b".
                            errorJson = new JSONObject(jsonRootObject.getString("error")).getString("message");
                            JSONObject jsonErrorObject = new JSONObject(errorJson);
                            Iterator error = jsonErrorObject.keys();
                            while (error.hasNext()) {
                                String firstError = jsonErrorObject.getString(error.next().toString());

                                JSONArray arr = new JSONArray(firstError);
                                int l = arr.length();
                                for (int i = 0; i < l; i++) {
                                    String error_1 = arr.getString(i);
                                    if (message.length() == 0) {
                                        message = "";
                                        message += error_1;
                                    } else {
                                        message += "\n\n" + error_1;
                                    }
                                }


                            }
                        } catch (Exception e) {
                            // When the message is plain text rather than JSON it replaces
                            // everything built so far. When the error key itself is missing,
                            // errorJson is still "", so the dialog message is empty.
                            message = errorJson;
                        }
                        userfailed(message);
                    }


                } catch (Exception e) {
                    // Covers a body that is not valid JSON.
                    userfailed(getResources().getString(R.string.something_wrong_try_again_later));
                }
            }
            super.onPostExecute(str);
        }
    }

}
