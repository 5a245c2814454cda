/*
 * Lets the user change their password through old, new and confirm fields, each with its own
 * show/hide toggle. The Next button checks that the new and confirm entries match and are not
 * empty, then asks for confirmation before starting a background POST. The request carries the old
 * and new passwords as returned by getCryptPassword. The click handler and the task share state
 * through fields: the typed passwords are stored before the task runs, and the raw response is
 * stored for onPostExecute. An empty "error" then opens a success dialog, field messages are
 * joined into a failure dialog, and an empty response opens a retry notice.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity {

    private LinearLayout mainBackground;
    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle,iconleft,iconRight;
    private TextView rightTitle;
    private TextView titleName,showPassword1,showPassword2,showPassword3;
    private EditText oldpassword,newpassword,confirmpassword;
    private Button nextButton;
    /**
     * getOldPass and getNewPass are set by the Next click and read later in doInBackground;
     * getResult is written on the background thread and read in onPostExecute, so its value always
     * belongs to the latest request.
     */
    private String getOldPass,getNewPass,getConfirmPass,getResult;
    /**
     * Created anew in each onPreExecute and dismissed in onPostExecute before any result dialog is
     * shown.
     */
    private ProgressDialog changePasswordProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword);
        setTopColor(this);
        setActivecontext(this);

        headerSetup();
        mainBackground=(LinearLayout)findViewById(R.id.mainBackground);
        titleName=(TextView)findViewById(R.id.titleName);

        oldpassword=(EditText)findViewById(R.id.oldpassword);
        newpassword=(EditText)findViewById(R.id.newpassword);
        confirmpassword=(EditText)findViewById(R.id.confirmpassword);


        showPassword1=(TextView)findViewById(R.id.showPassword1);
        showPassword2=(TextView)findViewById(R.id.showPassword2);
        showPassword3=(TextView)findViewById(R.id.showPassword3);
        nextButton = (Button) findViewById(R.id.nextButton);


        // Renders "CHANGE" in red and " PASSWORD" in black; the empty font tags add no text.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">CHANGE</font></font><font color=\"#000000\"> PASSWORD</font>"));

        // Tapping anywhere on the background closes the soft keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        showPassword1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text itself records the state, compared without regard to case: "SHOW"
                // means the field is masked, so the field is switched to plain text. Any other
                // label switches the field back to masked dots.
                if(showPassword1.getText().toString().equalsIgnoreCase("SHOW")){
                    showPassword1.setText("HIDE");
                    oldpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else{
                    showPassword1.setText("SHOW");
                    oldpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });

        // Same toggle as above, applied to the new password field.
        showPassword2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showPassword2.getText().toString().equalsIgnoreCase("SHOW")){
                    showPassword2.setText("HIDE");
                    newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else{
                    showPassword2.setText("SHOW");
                    newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });

        // Same toggle again, for the confirm field.
        showPassword3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(showPassword3.getText().toString().equalsIgnoreCase("SHOW")){
                    showPassword3.setText("HIDE");
                    confirmpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else{
                    showPassword3.setText("SHOW");
                    confirmpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The values are copied at click time, so edits made while the confirmation dialog
                // is open are not sent.
                getOldPass=oldpassword.getText().toString();
                getNewPass=newpassword.getText().toString();
                getConfirmPass=confirmpassword.getText().toString();

                // The match is checked before the length. "abc" against "abd" gives "Please change
                // the password", while two empty fields are equal and then fail the length test.
                // Only the new and confirm entries are checked; the old entry is sent as typed.
                if (getNewPass.equals(getConfirmPass)) {
                    if(getNewPass.length()==0){
                        showToast(ChangePassword.this, "Please enter a valid password");
                    }else{
                        alertConfirm("Are you sure?");
                    }
                }else{
                    showToast(ChangePassword.this, "Please change the password");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void hideSoftKeyboard() {
        // The keyboard is tied to the focused view's window token, so nothing is done when no view
        // has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The dialog cannot be dismissed by outside taps or Back. Proceed builds a fresh task each
     * time, because an AsyncTask instance can be executed only once; "Back" just closes the
     * dialog.
     */
    protected void alertConfirm(String message) {
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Change Password").setMessage(message).setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new changePasswordAsyntask().execute();
            }
        })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }


    /**
     * Runs the password change request off the UI thread; its callbacks reach the activity's
     * fields and dialogs directly.
     */
    private class changePasswordAsyntask extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            changePasswordProgress = new ProgressDialog(ChangePassword.this);
            changePasswordProgress.setTitle("Change Password");
            changePasswordProgress.setMessage("Please wait..");
            changePasswordProgress.show();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            changePasswordProgress.setCancelable(false);
            changePasswordProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The request goes to getMainURL() + "/api/users/cp" with a bearer token and three
            // parameters: sk, uop (old password) and up (new password).
            RestClient client = new RestClient(getMainURL() + "/api/users/cp");
            client.AddHeader("Authorization", "Bearer " + passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("users"));
            client.AddParam("uop", getCryptPassword(getOldPass));
            client.AddParam("up", getCryptPassword(getNewPass));
            // A failure in Execute1 is only printed. The response is still read afterwards, and
            // whatever it holds decides the branch taken in onPostExecute.
            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            // The task result is not used; the outcome travels through getResult.
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            changePasswordProgress.dismiss();

            // A null or empty response skips parsing and opens the "something wrong" dialog, which
            // leaves the user on this screen.
            if ((getResult != null) && (getResult.length() != 0)) {

                try {
                    JSONObject jsonObj = new JSONObject(getResult);
                    // A missing or empty "error" counts as success. A body that is not JSON falls
                    // into the outer catch and is shown as a failure.
                    String lError = jsonObj.optString("error");
                    if (lError.length() == 0) {
                        success("Success");
                    } else {
                        // Join the validation messages of every field; fall back to the raw message text
                        String lmessage = "";
                        // Expected shape: "error" is a JSON object whose "message" is itself a
                        // JSON object mapping each field to an array of strings. For example,
                        // {"up":["Too short","Needs a digit"]} becomes "Too short\n\nNeeds a
                        // digit". If "message" is not such an object, the raw message text is
                        // kept. If no message can be read from "error", its raw text is kept.
                        try {
                            jsonObj = new JSONObject(lError);
                            String lmessage1 = jsonObj.getString("message");
                            lmessage = lmessage1;
                            jsonObj = new JSONObject(lmessage);
                            Iterator<?> keys = jsonObj.keys();
                            lmessage1 = "";
                            while (keys.hasNext()) {
                                // Each field's value is read as text and parsed again as an array.
                                // A value that is not an array throws, which drops any messages
                                // joined so far and keeps the raw "message" text instead.
                                String ig = jsonObj.getString((String) keys.next());
                                JSONArray jArray = new JSONArray(ig);
                                int aSize = jArray.length();
                                for (int i = 0; i < aSize; i++) {
                                    String lstring = jArray.getString(i);
                                    // The blank-line separator goes only between messages, never
                                    // before the first.
                                    if (lmessage1.length() == 0) {
                                        lmessage1 = lmessage1 + lstring;
                                    } else {
                                        lmessage1 = lmessage1 + "\n\n" + lstring;
                                    }
                                }
                            }
                            // If "message" is an empty object, the joined text is "" and failed
                            // shows the connection-problem string instead.
                            lmessage = lmessage1;
                        } catch (Exception e) {
                            if (lmessage.length() == 0) {
                                lmessage = lError;
                            }
                        }
                        failed(lmessage);
                    }
                } catch (Exception e) {
                    // Covers a body that is not JSON; the empty message makes failed show its
                    // default text.
                    failed("");
                }

                super.onPostExecute(result);

            } else {
                    nointernetConnection();
            }
        }
    }

    /**
     * Wires the shared header: the left icon goes back, while the right icon and right title are
     * hidden and given handlers that do nothing.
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
        rightTitle.setText("Login");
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

    /**
     * Confirming OK leaves the screen through onBackPressed.
     */
    protected void success(String message) {
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Zapp").setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        }).show();
    }

    protected void failed(String message) {

        // An empty message is replaced by the connection_problem_try_again_later string resource,
        // so the dialog never appears blank.
        if((message.length()==0) || (message.equalsIgnoreCase(""))){
            message = getResources().getString(R.string.connection_problem_try_again_later);
        }
        // Like the success dialog, BACK also closes the screen, so any retry starts again from the
        // previous screen.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Zapp").setMessage(message).setPositiveButton("BACK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        }).show();
    }

    /**
     * Okay only closes the dialog, which keeps the screen and its typed fields for another
     * attempt.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Zapp").setMessage(getResources().getString(R.string.something_wrong_try_again_later)).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

}
