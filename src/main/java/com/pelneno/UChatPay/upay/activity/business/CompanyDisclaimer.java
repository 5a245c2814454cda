/*
 * Runs the declaration step of a company application: the screen shows a DECLARATION title and a
 * Next button, and asks the user to confirm in a dialog. On Proceed, an AsyncTask posts to the
 * capplicant disclaimer endpoint off the main thread. It stores the raw body in the shared
 * getResult field, and onPostExecute decodes it. An empty error value opens MainActivity, an error
 * value becomes a readable message for failedAlert, and an empty or unusable body shows a generic
 * retry dialog. Back, from the device or the header's left icon, returns to CompanyAttachment2.
 */
package com.pelneno.UChatPay.upay.activity.business;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.login.MainActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyDisclaimer extends BaseActivity {

    private LinearLayout mainBackground;

    private String getResult;

    private FrameLayout headerHeader;
    private TextView titleName;
    private Button nextButton;

    private View header;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle;

    private ProgressDialog cDisclaimerProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.companydisclaimer);

        setTopColor(this);
        setActivecontext(this);

        headerSetup(); // Header Setup

        mainBackground  =  findViewById(R.id.mainBackground);
        titleName = findViewById(R.id.titleName);
        nextButton      = findViewById(R.id.nextButton);

        // Only the last font element holds text, so the other tags add nothing visible;
        // Html.fromHtml turns the markup into a styled span for the TextView.
        String title = "<font color=\"#000000\"></font><font color=\"#FF0000\"></font></font><font color=\"#000000\">DECLARATION</font>";
        titleName.setText(Html.fromHtml(title));

        // Tapping the empty background closes the keyboard, so the user can dismiss it without
        // pressing Next.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                alertConfirm("Submission of Application");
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

        // CLEAR_TOP reuses an existing CompanyAttachment2 instance if it is on the stack, dropping
        // activities above it; finish() then removes this screen as well.
        Intent intent = new Intent(this, CompanyAttachment2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it; only Proceed starts the
     * request, while Back just dismisses the dialog and leaves the user on this screen.
     */
    protected void alertConfirm(String checker) {
        //custom alert
        new AlertDialog.Builder(CompanyDisclaimer.this)
                .setCancelable(false)
                .setTitle("Create Application")
                .setMessage(checker)
                .setPositiveButton("Proceed",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cDisclaimerAsyntask proceedtask = new cDisclaimerAsyntask();
                                proceedtask.execute();
                            }
                        })
                .setNegativeButton("Back",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    private void headerSetup() {
        header =  findViewById(R.id.header);
        // View.findViewById checks the view itself before its children, so if the header view
        // carries R.id.header, this returns that same view.
        headerHeader = header.findViewById(R.id.header);

        centerTitle =  header.findViewById(R.id.centerTitle);
        iconleft =  header.findViewById(R.id.leftIcon);
        iconRight =  header.findViewById(R.id.rightIcon);
        rightTitle =  header.findViewById(R.id.rightTitle);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);

        rightTitle.setText("Details");

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


    }

    @Override
    public void hideSoftKeyboard() {
        // Hiding the keyboard needs the window token of the focused view; with nothing focused
        // there is no keyboard to close, so the call is skipped.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Flow: onPreExecute shows a blocking progress dialog, doInBackground sends the POST, and
     * onPostExecute closes the dialog and sends the result to success, failedAlert or
     * nointernetConnection.
     */
    private class cDisclaimerAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            cDisclaimerProgress = new ProgressDialog(CompanyDisclaimer.this);
            cDisclaimerProgress.setTitle("Declaration");
            cDisclaimerProgress.setMessage("Please wait..");
            cDisclaimerProgress.show();
            //make a progress bar cancelable=false;
            cDisclaimerProgress.setCancelable(false);
            // Together with setCancelable(false), this keeps the progress dialog up until
            // onPostExecute dismisses it, so the user cannot act while the request runs.
            cDisclaimerProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {


            // RestAPI Config
            RestClient client = new RestClient(getMainURL() + "/api/capplicant/disclaimer");
            client.AddHeader("Authorization", "Bearer " + passAccessToken);
            client.AddHeader("Accept", "application/json");

            // The request carries the sk value returned by getSK for "capplicant" along with the
            // bearer token header.
            client.AddParam("sk", getSK("capplicant"));

            try
            {
                // A failure here is only logged; whatever getResponse returns afterwards is still
                // passed on, and a null or empty body leads to the generic error dialog.
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The body goes into the activity field rather than the return value, so onPostExecute
            // reads getResult and ignores its result argument, which is always null.
            getResult = client.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed before any branch runs, so every path, including a dialog or
            // a screen change, starts with it closed.
            cDisclaimerProgress.dismiss();

            //Get the response here
            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
            }
            else
            {
                try {
                    String reposeError ="";

                    JSONObject reposeErrorMap = new JSONObject(getResult);
                    // A body that is not JSON, or has no "error" key, throws here and goes to the
                    // outer catch, which fails the first and treats the second as a success.
                    reposeError = reposeErrorMap.getString("error");

                    // An "error" key with an empty string value means success, and the raw body is
                    // handed to success.
                    if (reposeError.length() == 0){
                        success(getResult);
                    }
                    else
                    {
                        String errorMessage = "";

                        try {
                            // the error field holds a JSON object with the message
                            reposeError = new JSONObject(reposeError).getString("message");

                            try {
                                // Validation-style errors put a JSON object in message, keyed by
                                // field, each key holding an array of texts; they are joined with
                                // blank lines. For example, message {"a":["Required"],"b":["Too
                                // short","Invalid"]} gives "Required\n\nToo short\n\nInvalid", in
                                // the iterator's key order.
                                JSONObject err = new JSONObject(reposeError);
                                String message = "";
                                String test = "";
                                Iterator i = err.keys();

                                while(i.hasNext()){

                                    test = err.getString((String) i.next());
                                    // If any key's value is not a JSON array, this throws and the
                                    // whole message text is shown unchanged, even if earlier keys
                                    // had already been joined.
                                    JSONArray jsonArray = new JSONArray(test);

                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        String textList = jsonArray.getString(j);
                                        if (message.length() == 0){
                                            message = message +textList;
                                        }
                                        else {
                                            message = message +"\n\n"+textList;
                                        }

                                    }
                                }

                                errorMessage = message;
                            }
                            catch (Exception e)
                            {
                                // message is plain text, show it as is
                                errorMessage = reposeError;
                            }
                        }
                        catch (Exception e)
                        {
                            // error is not an object with a message, show it as is
                            errorMessage = reposeError;
                        }

                        // failedAlert receives both the readable message and the full raw body.
                        failedAlert(getActivecontext(),errorMessage, getResult);

                    }
                }
                catch(Exception e)
                {
                    if (isJsonObject(getResult)) {
                        success(getResult);
                    } else {
                        nointernetConnection();
                    }
                }

                super.onPostExecute(result);
            }
        }
    }

    protected void success(String result) {

        try
        {
            // Sets checkLogin to "3" before MainActivity opens; CLEAR_TOP and finish() leave this
            // screen off the back stack.
            checkLogin = "3";
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        catch (Exception e)
        {
        }

    }

    protected void nointernetConnection()
    {

        // The generic error dialog has no action beyond closing, so the user stays on this screen
        // and can press Next again to retry.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                }).show();
    }

}
