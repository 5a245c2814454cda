/*
 * Collects a deposit amount, a payment type and a reference, asks the server to set up an online
 * deposit, and opens the UpayDeposit screen with its reply. The Next handler reads the stored
 * profile and account JSON from BaseActivity and copies the inputs and profile values into
 * BaseActivity's static upay fields. Only after the user confirms does depositDetailsAsyntask post
 * those fields. The background task leaves the raw reply in getResult, and onPostExecute sends it
 * to success, to an error alert, or to the no-connection dialog. Tapping the background or
 * scrolling hides the keyboard.
 */
package com.pelneno.UChatPay.upay.old.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.old.payment.deposit.UpayDeposit;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositFragment extends Fragment {

    private TextView titleName;
    private EditText amount, depositType,referenceDetails;
    private LinearLayout mainBackground;
    private Button nextButton;
    private ScrollView scrollView;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    /**
     * Copies of the three inputs, taken when Next is tapped; the empty-field check runs on these
     * copies and not on the live fields.
     */
    private String getAmount,getType,getRef;

    private ProgressDialog depositDetailsProgress;
    /**
     * Raw response text, written by doInBackground on the worker thread and read in onPostExecute;
     * the task itself returns null, so this field is how the reply gets passed along.
     */
    private String getResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.depositfragment, container, false);

        titleName=(TextView)rootView.findViewById(R.id.titleName);
        mainBackground=(LinearLayout)rootView.findViewById(R.id.mainBackground);
        amount = (EditText)rootView.findViewById(R.id.amount);
        depositType = (EditText)rootView.findViewById(R.id.depositType);
        referenceDetails = (EditText)rootView.findViewById(R.id.referenceDetails);
        nextButton = (Button)rootView.findViewById(R.id.nextButton);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);


        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">ONLINE</font></font><font color=\"#000000\"> DEPOSIT</font>"));

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                hideSoftKeyboard();
            }
        });

        depositType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The picker offers three labels, and the Next handler maps each one onto a
                // payment method code, so a label added here also needs a matching branch there.
                final String[] fromAccount = {"FPX", "CREDIT CARD", "DEBIT CARD"};

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(true);
                builder.setItems(fromAccount, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedText = fromAccount[which];

                        depositType.setText(selectedText);
                    }
                });

                builder.show();

            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                getAmount = amount.getText().toString();
                getType = depositType.getText().toString();
                getRef = referenceDetails.getText().toString();

                //////////////////////////////////////////////////////////////
                try {

                    // profileDetailsJSON must hold a data object with an id and an attributes
                    // object that carries account_holder_name and email; any missing key or
                    // unparsable text throws and ends in the catch below.
                    JSONObject parentObjectJSONObject = new JSONObject(BaseActivity.profileDetailsJSON);
                    String getData = parentObjectJSONObject.getString("data");

                    JSONObject parentObjectJSONObject1 = new JSONObject(getData);

                    String getAttributesDetails = parentObjectJSONObject1.getString("attributes");
                    String getuserID = parentObjectJSONObject1.getString("id");

                    JSONObject parentObjectJSONObject2 = new JSONObject(getAttributesDetails);

                    String getName = parentObjectJSONObject2.getString("account_holder_name");
                    String getEmail = parentObjectJSONObject2.getString("email");

                    ////////////////////////////////////////////////////////////////////////
                    // Account number
                    ////////////////////////////////////////////////////////////////////////
                    JSONObject parentObjectJSONObject3 = new JSONObject(BaseActivity.accountDetailsJSON);
                    // accountDetailsJSON is a separate flat object, and its account_number is what
                    // the request later sends as dan.
                    String getAccountNumber = parentObjectJSONObject3.getString("account_number");
                    ////////////////////////////////////////////////////////////////////////


                    BaseActivity.upayOrderID="";
                    // These values are stored before the empty-field check runs, so they are
                    // updated even when the form is then rejected.
                    BaseActivity.upayAmount=getAmount;
                    BaseActivity.upayAccountNumber=getAccountNumber;
                    BaseActivity.upayReference=getRef;

                    BaseActivity.upayUserID=getuserID;
                    BaseActivity.upayHolderName=getName;
                    BaseActivity.upayEmail=getEmail;

                    // Maps the picker label to a method code, ignoring case; any other text leaves
                    // upayPaymentMethod at whatever value it already held.
                    if(getType.equalsIgnoreCase("FPX")){
                        BaseActivity.upayPaymentMethod="FPX";
                    }
                    else if(getType.equalsIgnoreCase("CREDIT CARD")){
                        BaseActivity.upayPaymentMethod="CREDIT";
                    }
                    else if(getType.equalsIgnoreCase("DEBIT CARD")){
                        BaseActivity.upayPaymentMethod="DEBIT";
                    }

                    ////////////////////////////////////////////////////////////////////////

                }
                catch (Exception error){
                    // data error
                    BaseActivity.failedAlert(BaseActivity.getActivecontext(),"Something wrong, please report to UPay support team.","");
                    // Returning here skips both the empty-field check and the confirm dialog, so
                    // unreadable profile data blocks the deposit even when every field is filled.
                    return;
                }

                // If any of the three inputs is empty, a toast is shown and nothing is sent.
                if(getAmount.length()==0||getType.length()==0||getRef.length()==0){

                    BaseActivity.showToast(getContext(), "Please fill in the required information");
                }
                else{
                    alertConfirm("Are you sure?");
                }
            }
        });

        // manage the keyboard
        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                hideSoftKeyboard();
            }
        };
        // The listener is kept in a field so that onDestroyView can remove this same instance.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDestroyView();
    }


    /**
     * The dialog can't be cancelled, so the user must pick a button; only Proceed starts the
     * request, and Back just closes the dialog and keeps the entered values.
     */
    protected void alertConfirm(String message) {

        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle("Online Top ups")
                .setMessage(message)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new depositDetailsAsyntask().execute();
                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }).show();
    }


    /**************************************************************************************** Function to hide the keyboard
     */
    public void hideSoftKeyboard() {
        // getCurrentFocus is null when no view has focus, and the token lookup would then fail, so
        // nothing is done in that case; the window used is BaseActivity.getActivecontext(), not
        // getActivity().
        if(BaseActivity.getActivecontext().getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) BaseActivity.getActivecontext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(BaseActivity.getActivecontext().getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Get result
    ///////////////////////////////////////////////////////////////////////
    private class depositDetailsAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {


            // Shown before the request and dismissed on both onPostExecute paths; it is made
            // non-cancellable so the user cannot dismiss it while the post is running.
            depositDetailsProgress = new ProgressDialog(getContext());
            depositDetailsProgress.setTitle("Top up Details");
            depositDetailsProgress.setMessage("Please wait..");
            depositDetailsProgress.show();
            depositDetailsProgress.setCancelable(false);
            depositDetailsProgress.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... strings) {


            // Builds the request from the values the Next handler stored in BaseActivity, not from
            // the live text fields, and sends the access token as a bearer header.
            String getUrl = BaseActivity.getMainURL()+"/api/deposit/pdv";
            RestClient client = new RestClient(getUrl);
            // Sending value to Web Service
            client.AddHeader("Authorization", "Bearer "+BaseActivity.passAccessToken);
            client.AddHeader("Accept", "application/json");

            // sk comes from BaseActivity.getSK with the key deposit, and dti is always sent as the
            // fixed value 2.
            client.AddParam("sk", BaseActivity.getSK("deposit"));
            client.AddParam("dti", "2");
            client.AddParam("da", BaseActivity.upayAmount);
            client.AddParam("dan", BaseActivity.upayAccountNumber);
            client.AddParam("dr", BaseActivity.upayReference);



            try {
                // A failed call is only logged; the response is still read afterwards, and
                // onPostExecute treats a null or empty response as a lost connection.
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();


            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            ////////////////////////////////////////////////////////////////////////
            // No Internet Connection
            ////////////////////////////////////////////////////////////////////////
            if(getResult==null||getResult.length()==0){
                // The retry dialog is shown first and the progress dialog is dismissed right after
                // it.
                nointernetConnection();
                depositDetailsProgress.dismiss();
            }
            else{

                try{
                    String message = "";
                    JSONObject jsonObject = new JSONObject(getResult);

                    // getString throws when error is absent, and the outer catch then passes the
                    // reply to success, so an empty error and a missing one both count as success.
                    String getError       = jsonObject.getString("error");

                    if(getError.length ()==0) {

                        success(getResult);
                    }
                    else{

                        // got error
                        String getErrorMessageObject = "",getErrorMessage="";

                        try {
                            // If error is not an object with a message, errorA is caught,
                            // getErrorMessage stays empty, and the alert shows with no message.
                            getErrorMessageObject = new JSONObject(getError).getString("message");

                            try {
                                // the message may be an object of field -> array of messages
                                JSONObject getErrorMessageObject2 = new JSONObject(getErrorMessageObject);
                                Iterator<String> iter = getErrorMessageObject2.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String getErrorMessageValue = getErrorMessageObject2.getString(key);

                                    JSONArray array = new JSONArray(getErrorMessageValue);

                                    //iterating the JSON Array
                                    for(int i = 0; i< array.length(); i++) {
                                        String forecaString = array.getString(i);
                                        // The first text stands alone and each later one is added
                                        // after a blank line; for example, keys da with [A] and dr
                                        // with [B, C] give A, blank line, B, blank line, C, in the
                                        // order the key iterator returns them.
                                        if(getErrorMessage.length()==0){
                                            getErrorMessage=getErrorMessage+forecaString;
                                        }
                                        else{
                                            getErrorMessage=getErrorMessage+"\n\n"+forecaString;
                                        }
                                    }
                                }
                            }
                            catch (Exception errorB){
                                // When message is a plain string, or any value is not an array,
                                // the whole message text is shown as it is, and anything joined so
                                // far is replaced.
                                getErrorMessage = getErrorMessageObject;
                            }
                        }
                        catch (Exception errorA){}

                        message = getErrorMessage;


                        // The alert gets both the readable message and the raw reply.
                        BaseActivity.failedAlert(BaseActivity.getActivecontext(), message, getResult);
                    }
                }
                catch (Exception e) {
                    // A reply that is not a JSON object also lands here; success then cannot read
                    // it either and shows its own support alert.
                    success(getResult);
                }

                depositDetailsProgress.dismiss();

                super.onPostExecute(result);
            }
        }
    }

    /**
     * Reads transaction_id, reference_number, amount, reference and to_account_number from data.
     * Every read happens before any BaseActivity field is written, so one missing key leaves the
     * request values unchanged and shows the support alert instead of opening UpayDeposit. On
     * success, the order ID, amount and reference (held in getDate) replace the values that were
     * sent.
     */
    protected void success(String result) {

        String orderID="",OrderReferenceNumber="",Amount="",getDate="",ToIBAN="";


        try {
            JSONObject parentObjectJSONObject = new JSONObject(result);
            String getData = parentObjectJSONObject.getString("data");

            JSONObject parentObjectJSONObject2 = new JSONObject(getData);

            orderID = parentObjectJSONObject2.getString("transaction_id");
            OrderReferenceNumber = parentObjectJSONObject2.getString("reference_number");
            Amount = parentObjectJSONObject2.getString("amount");
            getDate = parentObjectJSONObject2.getString("reference");
            ToIBAN = parentObjectJSONObject2.getString("to_account_number");


            BaseActivity.upayOrderID=orderID;
            BaseActivity.upayAmount=Amount;
            BaseActivity.upayReference=getDate;

            Intent intent = new Intent(getContext(), UpayDeposit.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);


        }
        catch (Exception error)
        {
            BaseActivity.failedAlert(BaseActivity.getActivecontext(),"Something wrong, please report to UPay support team.","");
        }

    }

    /**
     * Both strings come from app resources, and the Okay button only closes the dialog.
     */
    protected void nointernetConnection() {

        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getActivity().getResources().getString( R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }).show();
    }

}
