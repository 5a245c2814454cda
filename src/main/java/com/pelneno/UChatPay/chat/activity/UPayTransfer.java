/*
 * Runs a money-transfer screen opened from a chat, in one of two modes. One mode takes an amount
 * and creates a transfer request; the other confirms a pending request with a TAC code that can
 * arrive by SMS. Before either, a chain of AsyncTasks signs the user in and loads account data:
 * first login step, password step, user check, account details, applicant contacts and, in confirm
 * mode, the pending transfer's details. Each onPostExecute starts the next step or shows a failure
 * dialog. Responses travel through fields such as getResult, and the access token lives in the
 * static BaseActivity.passAccessToken, shared with other screens.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.broadcastReceiver.IncomingSms;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import com.pelneno.UChatPay.chat.others.UPayFunction;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate reads the inherited pchatTransaction, pchatAmount and pchatName at once, so they must
 * already hold values when the activity is created. In Proceed mode pchatAmount must also be
 * non-null, because its contains call runs immediately.
 */
public class UPayTransfer extends BaseActivityChat {
    /**
     * Zero, used as the empty threshold in every length check below, for string lengths and also
     * for the key count of parsed error objects.
     */
    private final int int_min = 0;
    private View header;
    private FrameLayout headerHeader;
    private ImageView iconleft, iconRight;
    private TextView centerTitle;
    private TextView headerTitle;

    private LinearLayout amountLayout, tacLayout;
    private EditText amount, mphoneNumber, tacNumber;
    private Button nextButton, proceedButton;
    private TextView requestTac;
    private TextView textReference;


    /**
     * Amount text captured when Next is pressed. transferDetailsAsyntask sends it as "ta", and
     * transfer1success echoes it in the chat message, so it must be set before either runs.
     */
    private String getAmount;

    private EditText username;
    private TextView showPassword1;
    private EditText password;
    private Button loginButton, changeButton, pcancelButton;
    private Button cancelButton, registerButton;
    private Button passwordButton;

    /**
     * The two sign-in panels. When both are GONE the transfer form is on screen, which is exactly
     * the condition onBackPressed tests before asking for confirmation.
     */
    public static FrameLayout loginUPay, passwordUPay;
    private CheckBox checkSecret;
    private TextView secretWord;
    private FrameLayout passwordLay;
    /**
     * Mirrors the secret-word checkbox. passwordButton refuses to submit until it is true, and
     * cleanAll resets it to false.
     */
    private boolean secretBoolean = false;

    /**
     * loginPassKey comes from the first login response and is sent back as "pkey" in the password
     * step. loginUsername is overwritten by the server's username in success().
     */
    private String loginUsername, loginPassword, loginSecretWord, loginPassKey;
    private String upayAccountNumber, upayAccountName;
    /**
     * One-shot flag that lets onBackPressed leave without its confirmation dialog. onBackPressed
     * clears it again on the way out, so every exit that should skip the prompt sets it just
     * before calling onBackPressed.
     */
    private boolean cancelTransfer = false;
    /**
     * availabaleBalance is the balance text from detailsuccess and stays null until that runs.
     * phoneNumberTAC is set by retrievesuccess. checkLogin keeps the last redirect_page_id.
     */
    private String availabaleBalance, checkLogin, phoneNumberTAC;
    /**
     * getResult is written in doInBackground by the login, password, account-details, both
     * transfer and transfer-lookup tasks, and read back in their onPostExecute. getUserResult,
     * getretrieveResult and getTACResult each belong to a single task.
     */
    private String getResult, getUserResult;
    private String getretrieveResult, getTACResult, getTAC;
    /**
     * Each dialog is created in the onPreExecute of the task that shows it, except
     * passwordProgress, which onCreate also creates for automatic sign-in. accountDetailsProgress
     * stays up across both the account-details and applicant requests.
     */
    private ProgressDialog loginProgress, passwordProgress, accountDetailsProgress, transferDetailsProgress, transferTACProgress, pContactsTACProgress, gettransferProgress;
    /**
     * Rebuilt in every onResume and unregistered in onPause, so TAC autofill only works while the
     * screen is in the foreground.
     */
    private IncomingSms smsReceiver;

    public UPayTransfer() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.upaytransfer);

        setTopColor(this);
        // Registers this activity so the dialogs below can read the app name through
        // getActiveContext(); onResume repeats the call when the screen returns.
        setActiveContext(this);

        // Both setup calls must run before the auto-login block at the end of onCreate, which uses
        // the iconRight, loginUPay and passwordUPay views they look up.
        headerSetup();
        upaySetup();

        textReference = (TextView) findViewById(R.id.textReference);
        amountLayout = (LinearLayout) findViewById(R.id.amountLayout);
        amount = (EditText) findViewById(R.id.amount);
        nextButton = (Button) findViewById(R.id.nextButton);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        tacLayout = (LinearLayout) findViewById(R.id.tacLayout);
        mphoneNumber = (EditText) findViewById(R.id.mphoneNumber);
        tacNumber = (EditText) findViewById(R.id.tacNumber);
        requestTac = (TextView) findViewById(R.id.requestTac);
        proceedButton = (Button) findViewById(R.id.proceedButton);

        // Starting caption, with no amount typed yet; Proceed mode below and the amount watcher
        // both overwrite it.
        textReference.setText("Transfer RM0.00 to " + pchatName);

        // Proceed mode confirms a transfer whose amount came in with the chat. An amount without a
        // decimal point gets ".00", so "50" reads RM50.00, while "12.5" is shown as RM12.5. The
        // amount form is hidden and the TAC form shown instead. The comparison ignores case.
        if ("Proceed".equalsIgnoreCase(pchatTransaction)) {
            if (!pchatAmount.contains(".")) {
                textReference.setText("Transfer RM" + pchatAmount + ".00 to " + pchatName);
            } else {
                textReference.setText("Transfer RM" + pchatAmount + " to " + pchatName);
            }
            amountLayout.setVisibility(View.GONE);
            tacLayout.setVisibility(View.VISIBLE);
        } else {
            amountLayout.setVisibility(View.VISIBLE);
            tacLayout.setVisibility(View.GONE);
        }

        // Keeps the caption in step with the typed amount. An empty field shows RM0.00, "25"
        // becomes RM25.00, and text that already has a point, such as "25.5", is shown as typed.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String get = String.valueOf(s.toString().toLowerCase());
                if (get.length() == int_min) {
                    get = "0.00";
                }
                if (!get.contains(".")) {
                    get += ".00";
                }
                textReference.setText("Transfer RM" + get + " to " + pchatName);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAmount = amount.getText().toString();
                // Only an empty amount is rejected outright; a zero or malformed value passes this
                // check.
                if (getAmount.length() == int_min) {
                    showToast(UPayTransfer.this, "Please enter amount");
                    return;
                }
                // parseDouble throws on text that is not a number and on a null balance, and the
                // catch falls through to the confirmation dialog, so the balance check is skipped
                // in those cases. With amount "150" and balance "100.00" the toast appears and
                // nothing is sent.
                try {
                    if (Double.parseDouble(getAmount) > Double.parseDouble(availabaleBalance)) {
                        showToast(UPayTransfer.this, "Not enough balance in your UPay account");
                        return;
                    }
                } catch (NumberFormatException | NullPointerException e) {
                }

                transferDetails();
            }
        });

        // Asks the server to text a TAC for pchatAccountNumber and pchatAmount, which in confirm
        // mode gettransfersuccess has refreshed from the server.
        requestTac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new pContactsTACAsyntask().execute();
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The TAC may be typed or filled in by recivedSms from the SMS receiver; only
                // emptiness is checked before the final transfer call.
                getTAC = tacNumber.getText().toString();
                if (getTAC.length() == int_min) {
                    showToast(UPayTransfer.this, "Please enter verification code.");
                    return;
                }

                new transferDetails2Asyntask().execute();

            }
        });

        // usersuccess saves the username after a qualifying account check, which triggers
        // automatic sign-in here. The empty string written by a change of login skips this block,
        // because its length is zero.
        loginUsername = dBOthers.getRecord("userNameUPay");
        if (loginUsername != null && loginUsername.length() > int_min) {
            // Without an access token the flow restarts at the first login step, which leads to
            // the password panel. With a token, both panels are hidden and the token is checked
            // directly through userAsyntask.
            if (BaseActivity.passAccessToken == null || BaseActivity.passAccessToken.length() == 0) {
                new loginAsyntask().execute();
                iconRight.setVisibility(View.VISIBLE);
            } else {
                loginUPay.setVisibility(View.GONE);
                passwordUPay.setVisibility(View.GONE);
                // userAsyntask has no dialog of its own but dismisses passwordProgress in
                // onPostExecute, so the dialog must exist before the task starts.
                passwordProgress = new ProgressDialog(this);
                passwordProgress.setTitle("Verify");
                passwordProgress.setMessage("Please wait..");
                passwordProgress.show();
                passwordProgress.setCancelable(false);
                passwordProgress.setCanceledOnTouchOutside(false);
                new userAsyntask().execute();
                // The logout icon becomes visible only on these automatic paths, giving the user a
                // way to switch accounts.
                iconRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Confirmation gate for amount mode. Only YES starts transferDetailsAsyntask; NO leaves the
     * form untouched.
     */
    private void transferDetails() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage("Are you sure you want transfer money?");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new transferDetailsAsyntask().execute();
            }
        });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        alertDialogBuilder.show();
    }

    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);
        // View.findViewById returns the view itself when its own id matches, so headerHeader
        // refers to the same layout as header.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (TextView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        // The logout icon starts hidden; onCreate reveals it only when it starts automatic
        // sign-in.
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        iconRight.setImageResource(R.drawable.logout_icon);

        centerTitle.setText("UPay Transfer");

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Changing login shows the username panel again. cleanAll wipes credentials and the shared
        // access token, and the stored username is replaced with an empty string, so the next
        // visit does not sign in automatically.
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UPayTransfer.this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(R.string.app_name);
                alertDialogBuilder.setMessage("Change Login?");
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loginUPay.setVisibility(View.VISIBLE);
                        passwordUPay.setVisibility(View.GONE);
                        cleanAll();
                        // The record is deleted and then re-inserted empty rather than left
                        // missing; onCreate treats both null and empty as no stored user.
                        dBOthers.deleteRecord("userNameUPay");
                        dBOthers.insertRecord("userNameUPay", "");
                    }
                });
                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                alertDialogBuilder.show();
            }
        });
    }

    /**
     * Wires the two sign-in panels. The username panel starts the first login step. The password
     * panel, made visible by success(), sends the password once the secret word is confirmed.
     */
    private void upaySetup() {
        loginUPay = (FrameLayout) findViewById(R.id.loginUPay);
        username = (EditText) findViewById(R.id.username);
        loginButton = (Button) findViewById(R.id.loginButton);
        registerButton = (Button) findViewById(R.id.registerButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);

        passwordUPay = (FrameLayout) findViewById(R.id.passwordUPay);
        passwordLay = (FrameLayout) findViewById(R.id.passwordLay);
        secretWord = (TextView) findViewById(R.id.secretWord);
        showPassword1 = (TextView) findViewById(R.id.showPassword1);
        checkSecret = (CheckBox) findViewById(R.id.checkSecret);
        password = (EditText) findViewById(R.id.password);
        passwordButton = (Button) findViewById(R.id.passwordButton);
        changeButton = (Button) findViewById(R.id.changeButton);
        pcancelButton = (Button) findViewById(R.id.pcancelButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in the field because loginAsyntask reads loginUsername, not a parameter.
                loginUsername = username.getText().toString();
                if (loginUsername.length() == int_min) {
                    showToast(UPayTransfer.this, "Username empty");
                    return;
                }

                new loginAsyntask().execute();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a store page through the market scheme. If no installed app handles that
                // scheme, the catch retries with the store's web address.
                String url = "market://details?id=com.pelneno.upayEMoney";
                String packgae_name = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    url = "https://play.google.com/store/apps/details?id=com.pelneno.upayEMoney";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both cancel buttons share cancelLogin, which asks before leaving.
                cancelLogin();
            }
        });

        // The secret word comes from the first login response. Ticking the box records that the
        // user recognised it and reveals the password field; unticking hides the field and sets
        // the flag back to false.
        checkSecret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                if (checkSecret.isChecked()) {
                    secretBoolean = true;
                    passwordLay.setVisibility(View.VISIBLE);
                } else {
                    secretBoolean = false;
                    passwordLay.setVisibility(View.GONE);
                }
            }
        });

        showPassword1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text doubles as state. "SHOW" means the password is masked, so a click
                // unmasks it and flips the label to "HIDE"; any other label re-masks it.
                if (showPassword1.getText().toString().equalsIgnoreCase("SHOW")) {
                    showPassword1.setText("HIDE");
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    showPassword1.setText("SHOW");
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The password must be non-empty and the secret word confirmed before
                // passwordAsyntask runs; that task reads loginPassword and loginPassKey from
                // fields.
                loginPassword = password.getText().toString();
                if (loginPassword.length() == int_min) {
                    showToast(UPayTransfer.this, "Password empty");
                    return;
                }

                if (!secretBoolean) {
                    showToast(UPayTransfer.this, "Check your secret word please");
                    return;
                }

                new passwordAsyntask().execute();
            }
        });

        // Same effect as the header logout icon: back to the username panel, with all sign-in
        // state cleared and the stored username blanked.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UPayTransfer.this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(R.string.app_name);
                alertDialogBuilder.setMessage("Change Login?");
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loginUPay.setVisibility(View.VISIBLE);
                        passwordUPay.setVisibility(View.GONE);
                        cleanAll();
                        dBOthers.deleteRecord("userNameUPay");
                        dBOthers.insertRecord("userNameUPay", "");
                    }
                });
                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                alertDialogBuilder.show();
            }
        });

        pcancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelLogin();
            }
        });
    }

    /**
     * YES calls onBackPressed. When one of the sign-in panels is visible, onBackPressed leaves
     * straight away instead of asking a second time.
     */
    private void cancelLogin() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.app_name);
        alertDialogBuilder.setMessage("Cancel UPay Transfer?");
        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onBackPressed();
            }
        });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Resets every piece of sign-in state, including the static access token, so the next attempt
     * must go through both login steps. The password is re-masked and its label set to "SHOW" to
     * keep showPassword1's toggle consistent.
     */
    private void cleanAll() {
        username.setText("");
        password.setText("");
        secretWord.setText("");

        loginUsername = "";
        loginPassword = "";
        loginSecretWord = "";
        loginPassKey = "";
        BaseActivity.passAccessToken = "";
        upayAccountName = "";
        upayAccountNumber = "";
        checkLogin = "";

        secretBoolean = false;

        showPassword1.setText("SHOW");
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        // The prompt appears only while the transfer form is on screen (both sign-in panels GONE)
        // and no caller has set cancelTransfer. YES sets the flag and re-enters this method, which
        // then takes the else branch, clears the flag and closes the activity normally.
        if (loginUPay.getVisibility() == View.GONE && passwordUPay.getVisibility() == View.GONE && !cancelTransfer) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(R.string.app_name);
            alertDialogBuilder.setMessage("Cancel UPay Transfer?");
            alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    cancelTransfer = true;
                    onBackPressed();
                }
            });
            alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            alertDialogBuilder.show();
        } else {
            cancelTransfer = false;
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        setActiveContext(this);
        super.onResume();

        // A fresh receiver is created on each resume, and onPause unregisters that same instance.
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        smsReceiver = new IncomingSms() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Bundle bundle = intent.getExtras();
                SmsMessage messages[];
                if (bundle != null) {
                    try {
                        // "pdus" is the standard extra holding the raw PDUs of an incoming SMS.
                        // Each PDU is parsed and examined on its own.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        messages = new SmsMessage[pdus.length];
                        for (int i = 0; i < messages.length; i++) {
                            SmsMessage messagez = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            String encryptSender = messagez.getDisplayOriginatingAddress();
                            String encryptBody = messagez.getDisplayMessageBody();

                            // the six-digit TAC follows "is " in the UPAY SMS
                            try {
                                // split cuts at every occurrence of "is ", including one inside a
                                // word, and index 1 is the text between the first and second cut.
                                // Only a body with the exact prefix is used, and the first six
                                // characters of that piece are taken. For a body ending "is
                                // 123456.", the piece is "123456." and "123456" is passed on. A
                                // shorter piece throws, and the catch skips the message.
                                String[] acceptedMessage = encryptBody.split("is ");
                                if (encryptBody.startsWith("RM0.00 UPAY: Your TAC No")) {
                                    recivedSms(acceptedMessage[1].substring(0, 6));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };

        try {
            // A registration failure is discarded, so the screen still works without SMS autofill.
            registerReceiver(smsReceiver, filter);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws when the receiver is not registered, for example after
            // registration failed in onResume; the exception is discarded.
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * message.length() makes a null message throw into the catch, which leaves the TAC field
     * unchanged. Any other string is placed in the field as it is.
     */
    public void recivedSms(String message) {
        try {
            message.length();
            tacNumber.setText(String.valueOf(message));

        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, because the window token is taken from the focused
        // view.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Handles the first login step. The "data" member is parsed as its own object, and username,
     * secure_word and pass_key are all required. If any is missing the exception is swallowed and
     * the panels stay as they were. Otherwise the username panel gives way to the password panel,
     * which shows the secure word.
     */
    protected void success(String getResult) {
        try {
            String getData = new JSONObject(getResult).getString("data");
            JSONObject jo = new JSONObject(getData);

            loginUsername = jo.getString("username");
            loginSecretWord = jo.getString("secure_word");
            loginPassKey = jo.getString("pass_key");

            loginUPay.setVisibility(View.GONE);
            passwordUPay.setVisibility(View.VISIBLE);

            secretWord.setText(loginSecretWord);

        } catch (Exception e) {
        }

    }

    /**
     * Shows the server's message, or a generic server-problem text when it is empty. OK only
     * closes the dialog, so the user stays on the username panel and can retry.
     */
    protected void failed(String message) {
        String getText = message;
        if (message.length() == int_min || message.equalsIgnoreCase("")) {
            getText = "Something wrong with UPAY server, please report this to the support team.";
        }

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(getText)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Used whenever a response is null or empty, and by usersuccess for an unrecognised page id.
     * It only informs the user and leaves the screen as it was.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage("Something wrong with connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Stores both tokens in static BaseActivity fields. Every later request in this class sends
     * the access token as a Bearer header. passwordProgress, shown by passwordAsyntask, stays
     * visible until userAsyntask finishes.
     */
    protected void passsuccess(String getResult) {
        try {
            JSONObject jo = new JSONObject(getResult);
            BaseActivity.passAccessToken = jo.getString("access_token");
            BaseActivity.passRefreshToken = jo.getString("refresh_token");
            new userAsyntask().execute();
        } catch (Exception e) {
        }

    }

    /**
     * Unlike failed, BACK leaves the screen. cancelTransfer is set first so onBackPressed closes
     * without the confirmation prompt.
     */
    protected void passfailed(String message) {
        String getText = message;
        if (message.length() == int_min || message.equalsIgnoreCase("")) {
            getText = "Something wrong with UPAY server, please report this to the support team.";
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(getText)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        cancelTransfer = true;
                        onBackPressed();
                    }
                }).show();
    }

    /**
     * Reads getUserResult rather than its parameter; when called from userAsyntask both hold the
     * same response. The path is data, then attributes, each parsed as a nested object. A parse
     * failure anywhere does nothing at all.
     */
    protected void usersuccess(String getResult) {
        try {
            String getData = new JSONObject(getUserResult).getString("data");
            String getAtributes = new JSONObject(getData).getString("attributes");
            JSONObject jo = new JSONObject(getAtributes);

            // Only "5" continues: the account-details chain starts and the username is saved for
            // automatic sign-in. "0" to "4", "6" and "7" show the activation message and close the
            // screen. Any other value shows the connection dialog.
            switch (checkLogin = jo.getString("redirect_page_id")) {
                case "0":
                    userfailed("Account is not full activation");
                    break;
                case "1":
                    userfailed("Account is not full activation");
                    break;
                case "2":
                    userfailed("Account is not full activation");
                    break;
                case "3":
                    userfailed("Account is not full activation");
                    break;
                case "4":
                    userfailed("Account is not full activation");
                    break;
                case "5":
                    String accountHolder = jo.getString("account_holder_name");
                    String accountNumber = jo.getString("account_number");
                    new accountDetailsAsyntask().execute();
                    // The username is saved only on this branch, after the details request has
                    // been started.
                    dBOthers.deleteRecord("userNameUPay");
                    dBOthers.insertRecord("userNameUPay", loginUsername);
                    break;
                case "6":
                    userfailed("Account is not full activation");
                    break;
                case "7":
                    userfailed("Account is not full activation");
                    break;
                default:
                    nointernetConnection();
            }

        } catch (Exception e) {
        }

    }

    /**
     * passwordProgress already exists whenever this runs, because its callers follow userAsyntask,
     * which is started either after onCreate creates the dialog or after passwordAsyntask does.
     * BACK clears the access token, so the next visit starts from the first login step, and leaves
     * without the prompt.
     */
    protected void userfailed(String message) {
        passwordProgress.dismiss();
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivity.passAccessToken = "";
                        cancelTransfer = true;
                        onBackPressed();
                    }
                }).show();
    }

    /**
     * All seven attribute keys are read with getString. If any is absent, the header and balance
     * are not updated and retrieveAsyntask is not started. For account "12345" and balance "80.50"
     * the header reads 12345, then a new line "Available Balance : RM80.50".
     */
    protected void detailsuccess(String getResult) {
        try {
            String getData = new JSONObject(getResult).getString("data");
            String getAtributes = new JSONObject(getData).getString("attributes");
            JSONObject jo = new JSONObject(getAtributes);

            String getAccountName = jo.getString("account_holder_name");
            String getAccountNumber = jo.getString("account_number");
            String getAccountType = jo.getString("account_type");
            String getBalance = jo.getString("available_balance");
            String getAccountStatus = jo.getString("account_status");
            String getCreatedAt = jo.getString("created_at");
            String getUpdatedAt = jo.getString("updated_at");

            pchatTransferFromName = getAccountName;
            headerTitle.setText(getAccountNumber + "\nAvailable Balance : RM" + getBalance);
            // Kept as text for the Next handler's balance comparison.
            availabaleBalance = getBalance;
            new retrieveAsyntask().execute();
        } catch (Exception e) {
        }

    }

    /**
     * Scans every contact and keeps the last one whose contact_type is "Mobile" in any case. Its
     * number is stored for the TAC step and shown as its first five characters followed by six X
     * characters. A number shorter than five characters throws into the catch.
     */
    protected void retrievesuccess(String getResult) {
        try {
            String getData = new JSONObject(getResult).getString("data");
            String getAtributes = new JSONObject(getData).getString("attributes");
            String getContacts = new JSONObject(getAtributes).getString("contacts");
            JSONArray ja = new JSONArray(getContacts);

            for (int i = 0, ii = ja.length(); i < ii; i++) {
                String jsonStrings = ja.getString(i);
                JSONObject jo = new JSONObject(jsonStrings);
                String contactType = jo.getString("contact_type");
                String phoneNumber = jo.getString("phone_number");

                if (contactType.equalsIgnoreCase("Mobile")) {
                    phoneNumberTAC = phoneNumber;
                    String removeX = phoneNumber.substring(0, 5);
                    mphoneNumber.setText(removeX + "XXXXXX");
                }
            }
        } catch (Exception e) {
            // After userfailed, execution still continues past the catch, so both panels are
            // hidden and confirm mode still starts the transfer lookup.
            accountDetailsProgress.dismiss();
            userfailed("Failed to get account details");
        }

        // Hiding both sign-in panels reveals the transfer form and makes Back ask for confirmation
        // from now on.
        loginUPay.setVisibility(View.GONE);
        passwordUPay.setVisibility(View.GONE);

        // Only confirm mode needs the stored transfer's amount and recipient, which the lookup
        // fetches by pchatRefID.
        if ("Proceed".equalsIgnoreCase(pchatTransaction)) {
            new transferGetDetailsAsyntask().execute();
        }
    }

    /**
     * After the server creates the transfer request, posts it to the chat as a type "6" message
     * with status "Confirmation". The amount text is the typed value behind a fixed prefix, so
     * "50" ends in RM50.
     */
    protected void transfer1success(String getResult) {
        try {
            String getData = new JSONObject(getResult).getString("data");
            JSONObject jo = new JSONObject(getData);

            //  success
            String referenceID = jo.getString("reference_id");
            String accountNumber = jo.getString("recipient_acc_num");
            String accountName = jo.getString("recipient_acc_name");

            // The reference id fills both the request-id and message-id slots, and it also keys
            // the list item and the chatroom row.
            String requestId = referenceID;
            String chatRoom = pchatID;
            String lamount = "UPAY RM" + getAmount;
            String status = "Confirmation";
            String uid = phoneNumberID;
            String messageId = requestId;
            // The recipient account number and name are passed in the sender and receiver argument
            // positions of createBodyMessage.
            String sender = accountNumber;
            String receiver = accountName;
            String message_type = "6";
            String timestamp = timeUTC();
            String image_path = "";

            String body = createBodyMessage(lamount, message_type, status, sender, receiver, requestId, messageId, image_path);

            // The message goes to the in-memory list and the chatroom store with state "Sending".
            // The chat's summary row is replaced by a delete then an insert with state "Sent", and
            // the adapter is refreshed before WebSocket.sendMessage sends the body.
            chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, uid, requestId, body, message_type, timestamp, "", "Sending"));
            dBChatroom.insertRecord(pchatID, chatRoom, uid, requestId, body, message_type, timestamp, "", "Sending");

            dBChat.deleteRecord(pchatID);
            dBChat.insertRecord(pchatID, pchatName, body, message_type, pchatNumber, timestamp, pchatImage, "Sent", "", pchatPrivate);
            chatroomAdapter.notifyDataSetChanged();
            cleanSystemGarbage();
            WebSocket.sendMessage(body, pchatID, timestamp, message_type, pchatPrivate);

            // Leaves without the prompt once the message has been sent. An exception earlier in
            // the try skips this, and the screen stays open.
            cancelTransfer = true;
            onBackPressed();

        } catch (Exception e) {
        }

    }

    /**
     * OK only closes the dialog, so the amount form stays for another try.
     */
    protected void transferfailed(String message) {
        String getText = message;
        if (message.length() == int_min || message.equalsIgnoreCase("")) {
            getText = "Something wrong with UPAY server, please report this to the support team.";
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(getText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * The response body is not inspected. If the SMS that follows matches the receiver's prefix,
     * the code is filled in automatically.
     */
    protected void TACsuccess(String getResult) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage("We have sent TAC request to mobile number.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }

    /**
     * Empty messages, including the one passed when the response is not JSON, become a generic
     * SMS-problem text. The user stays on the TAC form.
     */
    protected void TACfailed(String message) {
        String getText = message;
        if (message.length() == int_min || message.equalsIgnoreCase("")) {
            getText = "Something wrong with SMS system, please report this to the support team.";
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(getText)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Same wording as nointernetConnection, shown only for the TAC request.
     */
    protected void TACnointernetConnection() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage("Something wrong with connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Replaces the pending chat message. The item at pchatPosition leaves the list and
     * pchatMessageID leaves the store, then a new type "6" message with status "Sent" is built
     * from the values carried in from the chat. The reference id fills both id slots of the body,
     * while the list item and store row use the timestamp as their id.
     */
    protected void transfer2success(String getResult) {
        try {
            chatroomObject.remove(pchatPosition);
            dBChatroom.deleteMessage(pchatMessageID);

            String lamount = "UPAY RM" + pchatAmount;
            String status = "Sent";
            String uid = phoneNumberID;
            String sender = pchatAccountNumber;
            String receiver = pchatAccountName;
            String referenceID = pchatRefID;
            String message_type = "6";
            String timestamp = timeUTC();
            String image_path = "";

            String requestId = timestamp;
            String chatRoom = pchatID;
            String body = createBodyMessage(lamount, message_type, status, sender, receiver, referenceID, referenceID, image_path);
            chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, uid, timestamp, body, message_type, timestamp, "", "Sending"));
            dBChatroom.insertRecord(pchatID, chatRoom, uid, requestId, body, message_type, timestamp, "", "Sending");

            dBChat.deleteRecord(pchatID);
            dBChat.insertRecord(pchatID, pchatName, body, message_type, pchatNumber, timestamp, pchatImage, "Sent", "", pchatPrivate);
            chatroomAdapter.notifyDataSetChanged();
            cleanSystemGarbage();
            WebSocket.sendMessage(body, pchatID, timestamp, message_type, pchatPrivate);
        } catch (Exception e) {
        }

        // Navigation sits outside the try, so TransferDone opens even if updating the chat failed.
        // The raw response is handed over in transferDoneJSON, FLAG_ACTIVITY_CLEAR_TOP clears
        // activities above an existing TransferDone in the task, and checkTransfer records the
        // outcome before this screen finishes.
        transferDoneJSON = getResult;
        Intent intent = new Intent(this, TransferDone.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        checkTransfer = "SUCCESS";

        finish();
    }

    /**
     * Unlike the other failure dialogs, BACK still opens TransferDone, with checkTransfer set to
     * "FAILED", and closes this screen. transferDoneJSON is left as it was.
     */
    protected void transfer2failed(String message) {
        String getText = message;
        if (message.length() == int_min || message.equalsIgnoreCase("")) {
            getText = "Something wrong with UPAY server, please report this to the support team.";
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(getText)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UPayTransfer.this, TransferDone.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        checkTransfer = "FAILED";

                        finish();
                    }
                }).show();
    }

    /**
     * Overwrites pchatAmount and pchatAccountNumber with the server's record, so the TAC request
     * and the final transfer use these values. The caption follows the same ".00" rule as onCreate
     * and gains a second line with the recipient name.
     */
    protected void gettransfersuccess(String getResult) {
        try {
            String getData = new JSONObject(getResult).getString("data");
            JSONObject jo = new JSONObject(getData);

            //  success
            String accountNumber = jo.getString("recipient_acc_num");
            String accountName = jo.getString("recipient_acc_name");
            String transferAmount = jo.getString("amount");

            pchatAmount = transferAmount;
            pchatAccountNumber = accountNumber;
            if (!pchatAmount.contains(".")) {
                textReference.setText("Transfer RM" + pchatAmount + ".00 to " + pchatName + "\n" + accountName);
            } else {
                textReference.setText("Transfer RM" + pchatAmount + " to " + pchatName + "\n" + accountName);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Failing to load the pending transfer ends the screen. The token is cleared, so the next
     * visit signs in from the start, and Back is taken without the prompt.
     */
    protected void gettransfer2failed(String message) {
        String getText = message;
        if (message.length() == int_min || message.equalsIgnoreCase("")) {
            getText = "Something wrong with UPAY server, please report this to the support team.";
        }
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(getText)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivity.passAccessToken = "";
                        cancelTransfer = true;
                        onBackPressed();
                    }
                }).show();
    }

    /**
     * First login step: posts the username and this step's "sk" value, then hands the response to
     * success() or failed().
     */
    private class loginAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            loginProgress = new ProgressDialog(UPayTransfer.this);
            loginProgress.setTitle("Login");
            loginProgress.setMessage("Please wait..");
            loginProgress.show();
            loginProgress.setCancelable(false);
            loginProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            RestClientChat client = new RestClientChat(UPayFunction.getMainURL() + "/api/l1/login");
            client.AddParam("sk", UPayFunction.getSK("l1"));
            client.AddParam("uun", loginUsername);
            try {
                // Execute failures are only printed and the response is read anyway. A null or
                // empty response is treated as a connection problem in onPostExecute.
                client.Execute(RestClientChat.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            // The response travels in getResult, so the AsyncTask result is always null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            loginProgress.dismiss();
            showLOG(getResult);
            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
                return;
            }

            try {
                String errorString = "";
                // Pattern shared by every task. getString("error") throws when the key is missing,
                // and the outer catch then treats the whole response as a success. An empty
                // "error" value also means success.
                String getError = new JSONObject(getResult).getString("error");
                if (getError.length() == 0) {
                    success(getResult);
                } else {
                    // A non-empty "error" is parsed as an object whose "message" is either a plain
                    // string or an object of string arrays.
                    String errorMessage = "";
                    try {
                        errorMessage = new JSONObject(getError).getString("message");
                    } catch (Exception e) {
                    }

                    try {
                        // In the object case, every string is joined with a blank line, so
                        // {"amount":["Too low"],"tac":["Wrong"]} yields "Too low", a blank line,
                        // then "Wrong". If "message" is plain text, or any value is not an array,
                        // the parse throws and the raw message text is used. If "error" is not an
                        // object, errorMessage stays empty and the dialog shows its generic text.
                        JSONObject getMessage = new JSONObject(errorMessage);
                        if (getMessage != null && getMessage.length() > int_min) {
                            for (Iterator<String> keys = getMessage.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                String getString = getMessage.getString(key);
                                JSONArray ja = new JSONArray(getString);
                                for (int i = 0, ii = ja.length(); i < ii; i++) {
                                    String jsonStrings = ja.getString(i);
                                    if (errorString.length() == 0) {
                                        errorString += jsonStrings;
                                    } else {
                                        errorString += "\n\n" + jsonStrings;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorString = errorMessage;
                    }
                    failed(errorString);
                }
            } catch (Exception e) {
                success(getResult);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Second login step: sends the username, the password through getCryptPassword, the getCID and
     * getCP values, a fixed scope and the pass key from the first step.
     */
    private class passwordAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            passwordProgress = new ProgressDialog(UPayTransfer.this);
            passwordProgress.setTitle("Verify");
            passwordProgress.setMessage("Please wait..");
            passwordProgress.show();
            passwordProgress.setCancelable(false);
            passwordProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            RestClientChat client = new RestClientChat(UPayFunction.getMainURL() + "/api/l2/login");
            client.AddParam("sk", UPayFunction.getSK("l2"));
            client.AddParam("uun", loginUsername);
            client.AddParam("up", UPayFunction.getCryptPassword(loginPassword));
            client.AddParam("cid", UPayFunction.getCID());
            client.AddParam("cp", UPayFunction.getCP());
            client.AddParam("scope", "upay-user");
            client.AddParam("pkey", loginPassKey);
            try {
                client.Execute(RestClientChat.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // passwordProgress is dismissed here only on the failure paths. On success it stays up
            // until userAsyntask finishes.
            if (getResult == null || getResult.length() == 0) {
                passwordProgress.dismiss();
                nointernetConnection();
                return;
            }

            try {
                String errorString = "";
                String getError = new JSONObject(getResult).getString("error");
                if (getError.length() == 0) {
                    passsuccess(getResult);
                } else {
                    String errorMessage = "";
                    try {
                        errorMessage = new JSONObject(getError).getString("message");
                    } catch (Exception e) {
                    }

                    try {
                        JSONObject getMessage = new JSONObject(errorMessage);
                        if (getMessage != null && getMessage.length() > int_min) {
                            for (Iterator<String> keys = getMessage.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                String getString = getMessage.getString(key);
                                JSONArray ja = new JSONArray(getString);
                                for (int i = 0, ii = ja.length(); i < ii; i++) {
                                    String jsonStrings = ja.getString(i);
                                    if (errorString.length() == 0) {
                                        errorString += jsonStrings;
                                    } else {
                                        errorString += "\n\n" + jsonStrings;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorString = errorMessage;
                    }
                    passwordProgress.dismiss();
                    passfailed(errorString);
                }
            } catch (Exception e) {
                // A missing "error" key counts as success, as in loginAsyntask.
                passsuccess(getResult);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Checks the account behind the current access token and passes the response to usersuccess or
     * userfailed. It shows no dialog of its own and closes passwordProgress when done.
     */
    private class userAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            RestClientChat client = new RestClientChat(UPayFunction.getMainURL() + "/api/user");
            client.AddHeader("Authorization", "Bearer " + BaseActivity.passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", UPayFunction.getSK("user"));
            try {
                client.Execute(RestClientChat.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getUserResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            passwordProgress.dismiss();
            showLOG(getUserResult);
            if (getUserResult == null || getUserResult.length() == 0) {
                nointernetConnection();
                return;
            }

            try {
                String errorString = "";
                String getError = new JSONObject(getUserResult).getString("error");
                if (getError.length() == 0) {
                    usersuccess(getUserResult);
                } else {
                    String errorMessage = "";
                    try {
                        errorMessage = new JSONObject(getError).getString("message");
                    } catch (Exception e) {
                    }

                    try {
                        JSONObject getMessage = new JSONObject(errorMessage);
                        if (getMessage != null && getMessage.length() > int_min) {
                            for (Iterator<String> keys = getMessage.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                String getString = getMessage.getString(key);
                                JSONArray ja = new JSONArray(getString);
                                for (int i = 0, ii = ja.length(); i < ii; i++) {
                                    String jsonStrings = ja.getString(i);
                                    if (errorString.length() == 0) {
                                        errorString += jsonStrings;
                                    } else {
                                        errorString += "\n\n" + jsonStrings;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorString = errorMessage;
                    }

                    // Any server error in the account check is final: userfailed clears the token
                    // and closes the screen.
                    userfailed(errorString);
                }
            } catch (Exception e) {
                usersuccess(getUserResult);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads account details. Its dialog stays open on success, because retrieveAsyntask, started
     * from detailsuccess, dismisses it.
     */
    private class accountDetailsAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            accountDetailsProgress = new ProgressDialog(UPayTransfer.this);
            accountDetailsProgress.setTitle("Account Details");
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.show();
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            RestClientChat client = new RestClientChat(UPayFunction.getMainURL() + "/api/account/dt");
            client.AddHeader("Authorization", "Bearer " + BaseActivity.passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", UPayFunction.getSK("account"));
            try {
                client.Execute(RestClientChat.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showLOG(getResult);
            // Only the empty-response path dismisses the dialog in this task.
            if (getResult == null || getResult.length() == 0) {
                accountDetailsProgress.dismiss();
                nointernetConnection();
                return;
            }

            try {
                String errorString = "";
                String getError = new JSONObject(getResult).getString("error");
                if (getError.length() == 0) {
                    detailsuccess(getResult);
                } else {
                    String errorMessage = "";
                    try {
                        errorMessage = new JSONObject(getError).getString("message");
                    } catch (Exception e) {
                    }

                    try {
                        JSONObject getMessage = new JSONObject(errorMessage);
                        if (getMessage != null && getMessage.length() > int_min) {
                            for (Iterator<String> keys = getMessage.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                String getString = getMessage.getString(key);
                                JSONArray ja = new JSONArray(getString);
                                for (int i = 0, ii = ja.length(); i < ii; i++) {
                                    String jsonStrings = ja.getString(i);
                                    if (errorString.length() == 0) {
                                        errorString += jsonStrings;
                                    } else {
                                        errorString += "\n\n" + jsonStrings;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorString = errorMessage;
                    }
                    userfailed(errorString);
                }
            } catch (Exception e) {
                detailsuccess(getResult);
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Fetches the applicant record whose contacts hold the mobile number. It closes the dialog
     * that accountDetailsAsyntask opened at the start of onPostExecute.
     */
    private class retrieveAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            RestClientChat client = new RestClientChat(UPayFunction.getMainURL() + "/api/applicant");
            client.AddHeader("Authorization", "Bearer " + BaseActivity.passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", UPayFunction.getSK("applicant"));
            try {
                client.Execute(RestClientChat.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getretrieveResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            accountDetailsProgress.dismiss();
            showLOG(getretrieveResult);
            if (getretrieveResult == null || getretrieveResult.length() == 0) {
                nointernetConnection();
                return;
            }

            try {
                String errorString = "";
                String getError = new JSONObject(getretrieveResult).getString("error");
                if (getError.length() == 0) {
                    retrievesuccess(getretrieveResult);
                } else {
                    String errorMessage = "";
                    try {
                        errorMessage = new JSONObject(getError).getString("message");
                    } catch (Exception e) {
                    }

                    try {
                        JSONObject getMessage = new JSONObject(errorMessage);
                        if (getMessage != null && getMessage.length() > int_min) {
                            for (Iterator<String> keys = getMessage.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                String getString = getMessage.getString(key);
                                JSONArray ja = new JSONArray(getString);
                                for (int i = 0, ii = ja.length(); i < ii; i++) {
                                    String jsonStrings = ja.getString(i);
                                    if (errorString.length() == 0) {
                                        errorString += jsonStrings;
                                    } else {
                                        errorString += "\n\n" + jsonStrings;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorString = errorMessage;
                    }
                    accountDetailsProgress.dismiss();
                    userfailed(errorString);
                }
            } catch (Exception e) {
                retrievesuccess(getretrieveResult);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Creates a transfer request for the typed amount to pchatAccountNumber, with a fixed
     * "Messenger Transfer" label and empty remark and date fields. No TAC is sent at this step.
     */
    private class transferDetailsAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            transferDetailsProgress = new ProgressDialog(UPayTransfer.this);
            transferDetailsProgress.setTitle("Transfer Details");
            transferDetailsProgress.setMessage("Please wait..");
            transferDetailsProgress.show();
            transferDetailsProgress.setCancelable(false);
            transferDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            RestClientChat client = new RestClientChat(UPayFunction.getMainURL() + "/api/transfer/newl1");
            client.AddHeader("Authorization", "Bearer " + BaseActivity.passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", UPayFunction.getSK("transfer"));
            client.AddParam("ta", getAmount);
            client.AddParam("uaan", pchatAccountNumber);
            client.AddParam("trf", "Messenger Transfer");
            client.AddParam("trm", "");
            client.AddParam("sed", "");
            client.AddParam("serm", "");

            showLOG(pchatAccountNumber);

            try {
                client.Execute(RestClientChat.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            transferDetailsProgress.dismiss();
            showLOG(getResult);
            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
                return;
            }

            try {
                String errorString = "";
                String getError = new JSONObject(getResult).getString("error");
                if (getError.length() == 0) {
                    transfer1success(getResult);
                } else {
                    String errorMessage = "";
                    try {
                        errorMessage = new JSONObject(getError).getString("message");
                    } catch (Exception e) {
                    }

                    try {
                        JSONObject getMessage = new JSONObject(errorMessage);
                        if (getMessage != null && getMessage.length() > int_min) {
                            for (Iterator<String> keys = getMessage.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                String getString = getMessage.getString(key);
                                JSONArray ja = new JSONArray(getString);
                                for (int i = 0, ii = ja.length(); i < ii; i++) {
                                    String jsonStrings = ja.getString(i);
                                    if (errorString.length() == 0) {
                                        errorString += jsonStrings;
                                    } else {
                                        errorString += "\n\n" + jsonStrings;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorString = errorMessage;
                    }
                    transferfailed(errorString);
                }
            } catch (Exception e) {
                // A missing "error" key, or a body that is not JSON, goes to transfer1success. Its
                // own parse then fails silently, so nothing is posted and the screen stays open.
                transfer1success(getResult);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Requests a TAC for the pending transfer, keyed by account number and amount.
     */
    private class pContactsTACAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            pContactsTACProgress = new ProgressDialog(UPayTransfer.this);
            pContactsTACProgress.setTitle("TAC Request");
            pContactsTACProgress.setMessage("Please wait..");
            pContactsTACProgress.show();
            pContactsTACProgress.setCancelable(false);
            pContactsTACProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            RestClientChat client = new RestClientChat(UPayFunction.getMainURL() + "/api/reqtac/tact");
            client.AddHeader("Authorization", "Bearer " + BaseActivity.passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", UPayFunction.getSK("reqtac"));
            client.AddParam("tacac", pchatAccountNumber);
            client.AddParam("taca", pchatAmount);
            try {
                client.Execute(RestClientChat.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getTACResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pContactsTACProgress.dismiss();
            showLOG(getTACResult);
            if (getTACResult == null || getTACResult.length() == 0) {
                TACnointernetConnection();
                return;
            }

            try {
                String errorString = "";
                // optString returns an empty string when "error" is absent, so a missing key
                // counts as success. A body that is not JSON reaches the outer catch and is
                // reported as a failure.
                String getError = new JSONObject(getTACResult).optString("error");
                if (getError.length() == 0) {
                    TACsuccess(getTACResult);
                } else {
                    String errorMessage = "";
                    try {
                        errorMessage = new JSONObject(getError).getString("message");
                    } catch (Exception e) {
                    }

                    try {
                        JSONObject getMessage = new JSONObject(errorMessage);
                        if (getMessage != null && getMessage.length() > int_min) {
                            for (Iterator<String> keys = getMessage.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                String getString = getMessage.getString(key);
                                JSONArray ja = new JSONArray(getString);
                                for (int i = 0, ii = ja.length(); i < ii; i++) {
                                    String jsonStrings = ja.getString(i);
                                    if (errorString.length() == 0) {
                                        errorString += jsonStrings;
                                    } else {
                                        errorString += "\n\n" + jsonStrings;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorString = errorMessage;
                    }
                    TACfailed(errorString);
                }
            } catch (Exception e) {
                TACfailed("");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Completes the pending transfer with the TAC, amount and account number, which in confirm
     * mode came from gettransfersuccess.
     */
    private class transferDetails2Asyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            transferTACProgress = new ProgressDialog(UPayTransfer.this);
            transferTACProgress.setTitle("Transfer Fund");
            transferTACProgress.setMessage("Please wait..");
            transferTACProgress.show();
            transferTACProgress.setCancelable(false);
            transferTACProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            RestClientChat client = new RestClientChat(UPayFunction.getMainURL() + "/api/transfer/newl2");
            client.AddHeader("Authorization", "Bearer " + BaseActivity.passAccessToken);
            client.AddHeader("Accept", "application/json");

            // "sed" carries the device's current date in its default time zone, as a four-digit
            // year, month and day separated by hyphens.
            Calendar myCal = Calendar.getInstance();
            String nowTime = new SimpleDateFormat("yyyy-MM-dd").format(myCal.getTime());

            client.AddParam("sk", UPayFunction.getSK("transfer"));
            client.AddParam("tac", getTAC);
            client.AddParam("ta", pchatAmount);
            client.AddParam("uaan", pchatAccountNumber);
            client.AddParam("trf", "Messenger Transfer");
            client.AddParam("trm", "");
            client.AddParam("sed", nowTime);
            client.AddParam("serm", "");
            try {
                client.Execute(RestClientChat.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            transferTACProgress.dismiss();
            showLOG(getResult);
            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
                return;
            }

            try {
                String errorString = "";
                // As in the TAC task, a missing "error" key is success. A non-JSON body becomes
                // transfer2failed with an empty message, which still leads to TransferDone marked
                // "FAILED".
                String getError = new JSONObject(getResult).optString("error");
                if (getError.length() == 0) {
                    transfer2success(getResult);
                } else {
                    String errorMessage = "";
                    try {
                        errorMessage = new JSONObject(getError).getString("message");
                    } catch (Exception e) {
                    }

                    try {
                        JSONObject getMessage = new JSONObject(errorMessage);
                        if (getMessage != null && getMessage.length() > int_min) {
                            for (Iterator<String> keys = getMessage.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                String getString = getMessage.getString(key);
                                JSONArray ja = new JSONArray(getString);
                                for (int i = 0, ii = ja.length(); i < ii; i++) {
                                    String jsonStrings = ja.getString(i);
                                    if (errorString.length() == 0) {
                                        errorString += jsonStrings;
                                    } else {
                                        errorString += "\n\n" + jsonStrings;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorString = errorMessage;
                    }
                    transfer2failed(errorString);
                }
            } catch (Exception e) {
                transfer2failed("");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Looks up the pending transfer by pchatRefID; retrievesuccess starts it only in confirm mode,
     * after the applicant contacts have loaded.
     */
    private class transferGetDetailsAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            gettransferProgress = new ProgressDialog(UPayTransfer.this);
            gettransferProgress.setTitle("Transfer Details");
            gettransferProgress.setMessage("Please wait..");
            gettransferProgress.show();
            gettransferProgress.setCancelable(false);
            gettransferProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            RestClientChat client = new RestClientChat(UPayFunction.getMainURL() + "/api/trsdt");
            client.AddHeader("Authorization", "Bearer " + BaseActivity.passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", UPayFunction.getSK("trsdt"));
            client.AddParam("ref_id", pchatRefID);

            try {
                client.Execute(RestClientChat.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            gettransferProgress.dismiss();
            showLOG(getResult);
            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
                return;
            }

            try {
                String errorString = "";
                // A missing "error" key and a non-JSON body both go to gettransfersuccess. Its own
                // parse then fails silently, leaving the caption as onCreate set it.
                String getError = new JSONObject(getResult).getString("error");
                if (getError.length() == 0) {
                    gettransfersuccess(getResult);
                } else {
                    String errorMessage = "";
                    try {
                        errorMessage = new JSONObject(getError).getString("message");
                    } catch (Exception e) {
                    }

                    try {
                        JSONObject getMessage = new JSONObject(errorMessage);
                        if (getMessage != null && getMessage.length() > int_min) {
                            for (Iterator<String> keys = getMessage.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                String getString = getMessage.getString(key);
                                JSONArray ja = new JSONArray(getString);
                                for (int i = 0, ii = ja.length(); i < ii; i++) {
                                    String jsonStrings = ja.getString(i);
                                    if (errorString.length() == 0) {
                                        errorString += jsonStrings;
                                    } else {
                                        errorString += "\n\n" + jsonStrings;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorString = errorMessage;
                    }
                    gettransfer2failed(errorString);
                }
            } catch (Exception e) {
                gettransfersuccess(getResult);
            }
            super.onPostExecute(result);
        }
    }
}
