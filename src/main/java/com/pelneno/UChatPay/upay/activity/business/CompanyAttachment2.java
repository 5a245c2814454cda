/*
 * Collects step six of a company application: two image attachments plus a description for the
 * second, each uploaded on its own before the user may go on to the disclaimer screen. Tapping an
 * upload link copies the form into the company_attachment fields, records the slot in
 * checkAttachment, clears picturePath and opens the image picker screen. When this screen resumes
 * with a non-empty picturePath it asks for confirmation, and cAttachment2Asyntask compresses the
 * image, posts it as base64 and hands the reply to success, failedAlert or nointernetConnection.
 * success writes Uploaded into the slot's box, and the Next button requires that marker in both
 * boxes.
 */
package com.pelneno.UChatPay.upay.activity.business;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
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
import com.pelneno.UChatPay.upay.old.others.UploadCroppingImage;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyAttachment2 extends BaseActivity {

    private LinearLayout mainBackground;
    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle, titleName;
    /**
     * Snapshots of the three text boxes, refreshed by each click handler and by success;
     * getDescription2 also feeds onResume and the upload task, so slot two uses the description
     * last read, not the live text.
     */
    private String getAttachment1, getAttachment2, getDescription2, getResult;
    private View header;
    /**
     * Public static, so these views can be reached without a reference to this activity; each
     * onCreate reassigns them.
     */
    public static EditText attachment1, attachment2, description2;
    private TextView uploadAttactment1, uploadAttactment2;
    private Button nextButton;

    /**
     * Static so the path outlives the trip to the picker screen; onResume treats any non-empty
     * value as a new image waiting to upload, so each path that ends or abandons an upload resets
     * it to empty.
     */
    public static String picturePath = "";
    /**
     * Names the slot being uploaded, Attachment1 or Attachment2, compared case-insensitively by
     * onResume, the task and success; any other value makes the task send an empty type and
     * description and makes success mark neither box.
     */
    public static String checkAttachment = "";
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it always belongs to the most
     * recent upload.
     */
    private ProgressDialog cAttachment2Progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companyattachment2);
        setTopColor(CompanyAttachment2.this);
        setActivecontext(CompanyAttachment2.this);
        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);

        attachment1 = (EditText)findViewById(R.id.attachment1);
        attachment2 = (EditText)findViewById(R.id.attachment2);
        description2 = (EditText)findViewById(R.id.description2);
        uploadAttactment1 = (TextView)findViewById(R.id.uploadAttactment1);
        uploadAttactment2 = (TextView)findViewById(R.id.uploadAttactment2);
        nextButton = (Button)findViewById(R.id.nextButton);

        // The heading is built from HTML so the step number and the words can take different
        // colours.
        titleName.setText(Html.fromHtml("<font color=\"#000000\">6.</font>" +
                "<font color=\"#FF0000\"> COMPANY</font></font>" +
                "<font color=\"#000000\"> ATTACHMENT</font>"));

        // Tapping the background only closes the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        uploadAttactment1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is saved into the company_attachment fields before leaving, because
                // onResume refills the three boxes from those fields and would otherwise wipe what
                // the user typed.
                getAttachment1 = attachment1.getText().toString();
                getAttachment2 = attachment2.getText().toString();
                getDescription2 = description2.getText().toString();

                company_attachment1 = getAttachment1;
                company_attachment2 = getAttachment2;
                company_attachment_desc2 = getDescription2;

                // Index 0 is the camera and 1 the gallery; the which checks below depend on this
                // order.
                CharSequence choices[] = new CharSequence[] {"Camera", "Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(CompanyAttachment2.this);
                builder.setItems(choices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(which ==0) {
                            Intent intent = new Intent(CompanyAttachment2.this, UploadCroppingImage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The two flags are always set as a pair, so exactly one image source
                            // is marked when the picker starts.
                            useCamera = true;
                            useGallery = false;
                            // checkAttachment tells the later upload and success which slot the
                            // image belongs to, and the empty picturePath keeps an older image
                            // from being taken as the new one.
                            checkAttachment = "Attachment1";
                            picturePath = "";
                            startActivity(intent);
                        }else if(which ==1) {
                            Intent intent = new Intent(CompanyAttachment2.this, UploadCroppingImage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            useCamera = false;
                            useGallery = true;
                            checkAttachment = "Attachment1";
                            picturePath = "";
                            startActivity(intent);
                        }
                    }
                });
                builder.show();
            }
        });

        uploadAttactment2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same snapshot as for the first link; it matters more here, because onResume
                // needs the description captured now to confirm slot two.
                getAttachment1 = attachment1.getText().toString();
                getAttachment2 = attachment2.getText().toString();
                getDescription2 = description2.getText().toString();

                company_attachment1 = getAttachment1;
                company_attachment2 = getAttachment2;
                company_attachment_desc2 = getDescription2;

                CharSequence choices[] = new CharSequence[] {"Camera", "Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(CompanyAttachment2.this);
                builder.setItems(choices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(which ==0) {
                            Intent intent = new Intent(CompanyAttachment2.this, UploadCroppingImage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            useCamera = true;
                            useGallery = false;
                            // Choosing slot two means onResume will drop the image and show an
                            // alert if the description captured above is empty.
                            checkAttachment = "Attachment2";
                            picturePath = "";
                            startActivity(intent);
                        }else if(which ==1) {
                            Intent intent = new Intent(CompanyAttachment2.this, UploadCroppingImage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            useCamera = false;
                            useGallery = true;
                            checkAttachment = "Attachment2";
                            picturePath = "";
                            startActivity(intent);
                        }
                    }
                });
                builder.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();

                getAttachment1 = attachment1.getText().toString();
                getAttachment2 = attachment2.getText().toString();
                getDescription2 = description2.getText().toString();

                // Both boxes must read Uploaded, ignoring case, which only success writes on this
                // screen; the description is not checked here, though onResume refuses slot two's
                // upload without one.
                if (!getAttachment1.equalsIgnoreCase("Uploaded")) {

                    showToast(CompanyAttachment2.this, "Business Registration empty");

                } else if (!getAttachment2.equalsIgnoreCase("Uploaded")) {

                    showToast(CompanyAttachment2.this, "Please upload Other necessary documents");

                } else {
                    company_attachment1 = getAttachment1;
                    company_attachment2 = getAttachment2;
                    company_attachment_desc2 = getDescription2;
                    // Clearing the path stops a leftover image from starting an upload if this
                    // screen is shown again.
                    picturePath = "";

                    Intent intent = new Intent(CompanyAttachment2.this, CompanyDisclaimer.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Only a fresh launch clears the static upload state; when the activity is recreated from
        // saved state, a chosen picture and its slot are kept so onResume can still offer the
        // upload.
        if (savedInstanceState == null) {
            picturePath = "";
            checkAttachment = "";
        }
    }

    @Override
    protected void onResume() {
        setActivecontext(CompanyAttachment2.this);
        // Refilling from the company fields is how the Uploaded markers and the description
        // survive the trip through the picker.
        attachment1.setText(company_attachment1);
        attachment2.setText(company_attachment2);
        description2.setText(company_attachment_desc2);

        // A non-empty path means an image is waiting. Example: slot two with description Invoice
        // asks "Are you sure, with description Invoice?"; slot two with an empty description
        // clears the path and shows a failure alert instead; slot one always asks "Are you sure?".
        if(picturePath.length()>0) {
            try {
                if (checkAttachment.equalsIgnoreCase("Attachment2")) {
                    String message = "with description " + getDescription2;

                    if (getDescription2.length() == 0 || getDescription2.equalsIgnoreCase("")) {
                        picturePath = "";
                        failedAlert(getActivecontext(), "Please fill your other document description", "");
                    } else {
                        alertConfirmAttachment("Are you sure, " + message + "?");
                    }

                } else {
                    alertConfirmAttachment("Are you sure?");
                }
            }catch (Exception e){

            }
        }
        super.onResume();
    }

    /**
     * setCancelable(false) forces a choice: Proceed starts the upload, while Cancel clears
     * picturePath so the next onResume does not ask again.
     */
    protected void alertConfirmAttachment(String message) {

        AlertDialog confirmationDialog = new AlertDialog.Builder(CompanyAttachment2.this)
                .setCancelable(false)
                .setTitle("Upload Attachment")
                .setMessage(message)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task object is made on each Proceed, since an AsyncTask instance
                        // may only be executed once.
                        new cAttachment2Asyntask().execute();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picturePath = "";
                    }
                }).show();
    }

    @Override
    public void onBackPressed(){
        // Back always returns to the first attachment step, whatever screen is below, and finishes
        // this one.
        Intent intent = new Intent(this, CompanyAttachment1.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        // Only the left back icon is shown; the right icon and the Skip text are GONE, so their
        // listeners cannot fire while hidden.
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Skip");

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
                // Skip goes to the disclaimer without the Uploaded checks that the Next button
                // applies.
                picturePath = "";

                Intent intent = new Intent(CompanyAttachment2.this, CompanyDisclaimer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        // getCurrentFocus returns null when no view has focus, and its window token is needed to
        // hide the keyboard.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Runs on the UI thread from onPostExecute; the result argument is not read here.
     */
    protected void success(String result) {
        try{
            // Marks the box for the slot in checkAttachment; the Next button later looks for
            // exactly this text.
            if(checkAttachment.equalsIgnoreCase("Attachment1")) {
                attachment1.setText("Uploaded");
                picturePath = "";
            }else if(checkAttachment.equalsIgnoreCase("Attachment2")) {
                attachment2.setText("Uploaded");
                picturePath = "";
            }
        }catch (Exception e){

        }

        // Saving the form into the company fields makes the next onResume restore the Uploaded
        // marker rather than the older value.
        getAttachment1 = attachment1.getText().toString();
        getAttachment2 = attachment2.getText().toString();
        getDescription2 = description2.getText().toString();

        company_attachment1 = getAttachment1;
        company_attachment2 = getAttachment2;
        company_attachment_desc2 = getDescription2;

        // The BACK button only closes the dialog, so the user stays on this screen to upload the
        // other slot or go on.
        AlertDialog successDialogue = new AlertDialog.Builder(CompanyAttachment2.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Upload Success")
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Used for an empty reply and for one that is not a JSON object; clearing the path means the
     * image must be picked again to retry.
     */
    protected void nointernetConnection()  {
        picturePath = "";

        AlertDialog confirmationDialog = new AlertDialog.Builder(CompanyAttachment2.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Uploads the image at picturePath for the slot in checkAttachment. The reply travels through
     * the getResult field, not the task's result, which is always null.
     */
    private class cAttachment2Asyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            cAttachment2Progress = new ProgressDialog(CompanyAttachment2.this);
            cAttachment2Progress.setTitle("Attachment Company Details");
            cAttachment2Progress.setMessage("Please wait..");
            cAttachment2Progress.show();
            // Cancelling is turned off so the user cannot dismiss the progress dialog while the
            // request runs.
            cAttachment2Progress.setCancelable(false);
            cAttachment2Progress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RestClient client = new RestClient(getMainURL() + "/api/capplicant/cacd");
            client.AddHeader("Authorization", "Bearer " + passAccessToken);
            client.AddHeader("Accept", "application/json");
            Bitmap bitmap = compressImage(null, picturePath);
            String catitype = "";
            String description = "";
            String base64 = "";

            // The image is re-encoded as JPEG at quality 70, then as base64 with NO_WRAP, so the
            // whole file fits on one line in a single form parameter sent as a data URI.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] imageBytes = baos.toByteArray();
            base64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

            // Slot one sends type 75 with a fixed description; slot two sends type 74 with the
            // description captured from the form.
            if(checkAttachment.equalsIgnoreCase("Attachment1")){
                catitype = "75";
                description = "Business Registration";
            }else if(checkAttachment.equalsIgnoreCase("Attachment2")) {
                description = getDescription2;
                catitype = "74";
            }

            client.AddParam("sk", BaseActivity.getSK("capplicant"));
            client.AddParam("upfile", "data:image/jpg;base64,"+base64);
            client.AddParam("cai","");
            client.AddParam("cati",catitype);
            client.AddParam("cad",description);
            // A failed request is only logged; whatever getResponse then returns is judged by
            // onPostExecute.
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            cAttachment2Progress.dismiss();
            // A null or empty reply gets the generic try-again alert rather than a parse attempt.
            if (getResult == null || getResult.length() == 0){
                nointernetConnection();
            }
            else {
                try {
                    JSONObject jsonObj = new JSONObject(getResult);
                    // An empty "error" string means success. A reply that is not JSON lands in the
                    // outer catch and is treated as a failure; one with no "error" key is a success.
                    String jsonresult = jsonObj.getString("error");

                    if (jsonresult.length() == 0) {
                        success(getResult);
                    } else{

                        // The error text is unwrapped in up to two layers: error may be a JSON
                        // object with a message, and that message may itself be an object whose
                        // values are arrays of strings.
                        String resultMessage = "";
                        try {
                            JSONObject mainObject = new JSONObject(jsonresult);
                            String message = mainObject.getString("message");
                            resultMessage = message;
                            try{
                                JSONObject obj = new JSONObject(message);

                                Iterator keys = obj.keys();

                                resultMessage = "";
                                while(keys.hasNext()){

                                    String key= (String) keys.next();
                                    String value = obj.getString(key);

                                    JSONArray array  = new JSONArray(value);

                                    int count=array.length();

                                    // Example: message {"cad":["Required"],"upfile":["Too big"]}
                                    // gives Required, a blank line, then Too big, in the order the
                                    // key iterator returns them.
                                    for(int i=0;i<count;i++){
                                        String individualvalue =array.getString(i);

                                        if(resultMessage.length()==0){
                                            resultMessage=resultMessage+individualvalue;
                                        }else{
                                            resultMessage=resultMessage+"\n\n"+individualvalue;
                                        }
                                    }
                                }
                            }catch (Exception e){
                                // If message is plain text, or any value is not an array, the raw
                                // message is shown instead, replacing lines already joined.
                                resultMessage = message;
                            }
                        }catch (Exception e){
                            // If error is not a JSON object holding a message, the alert text is
                            // empty.
                            resultMessage = "";
                        }

                        // The failed image is dropped so onResume does not offer it again, and the
                        // raw reply goes to failedAlert along with the message.
                        picturePath = "";
                        failedAlert(getActivecontext(), resultMessage, getResult);
                    }
                }catch (Exception e){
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
}
