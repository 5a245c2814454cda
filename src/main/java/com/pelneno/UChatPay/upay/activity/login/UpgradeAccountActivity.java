/*
 * Gathers an ID number, a holder name, a document image and a document type, then posts them as an
 * account upgrade request. onCheckedChanged sets the document-type flags. onResume Base64-encodes
 * the image found at the static picturePath. The Continue button runs isValid and only then starts
 * UpgradeAccountAsyntask. The task builds the POST off the main thread, stores the raw reply in
 * getFavResult and interprets it in onPostExecute. An empty error field, an error object with a
 * message, a reply without an error key, or an empty reply each lead to a different outcome.
 * accountDetailsProgress is created in onPreExecute and dismissed by onPostExecute or
 * nointernetConnection.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeAccountActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {
    public static final String TAG = "IdentityOcr";
    public static Bitmap faceImg;
    boolean flagPassport = false;
    boolean flagMyID = false;
    /**
     * Static, so a path stored by another screen is visible here when this activity resumes.
     */
    public static String checkAttachment="";
    public static String picturePath = "";
    ImageView iconleft;
    TextView edtIdNumber;
    EditText edtIdName;
    ImageView imgFrontView, imgBackView;
    Button btnContinue;
    TextView rightTitle;
    /**
     * Stays empty until onResume encodes a picture; isValid treats empty as "no image chosen".
     */
    String encodedFrontImage = "";
    SegmentedGroup segmented2;
    /**
     * Created per request in onPreExecute; nointernetConnection calls dismiss on it, so that
     * method relies on a request having started.
     */
    private ProgressDialog accountDetailsProgress;
    /**
     * Written by doInBackground and read in onPostExecute after the background work finishes.
     */
    private String getFavResult;
    boolean mOCREnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_account);
        initView();
    }

    /**
     * Binds the form views. The activity itself listens for segment changes and for clicks on the
     * front image and on Continue.
     */
    public void initView(){

        rightTitle = (TextView)findViewById(R.id.rightTitle);
        edtIdNumber = (TextView)findViewById(R.id.edt_id_number);
        edtIdName = (EditText)findViewById(R.id.edt_id_name);
        iconleft = (ImageView)findViewById(R.id.leftIcon);
        imgFrontView = (ImageView)findViewById(R.id.img_front);
        imgBackView = (ImageView)findViewById(R.id.img_back);
        segmented2 = (SegmentedGroup)findViewById(R.id.segmented2);
        btnContinue = (Button)findViewById(R.id.btn_continue);
        rightTitle.setVisibility(View.INVISIBLE);

        segmented2.setOnCheckedChangeListener(this);
        imgFrontView.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        // The back icon closes the activity without sending anything.
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The two flags are always set as a pair, so at most one is true. Both stay false until a
        // segment is picked, and isValid blocks the request until then.
        switch (checkedId) {
            case R.id.button21:
                flagMyID = true;
                flagPassport = false;
                break;
            case R.id.button22:
                flagMyID = false;
                flagPassport = true;
                break;
            default:
                // Reached only for a checked id that is neither segment; the flags keep their
                // previous values.
                Toast.makeText(getApplicationContext(), "Please choose your document type.", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // A request starts only when isValid passes; isValid also checks that a
                // document type was chosen.
                if (isValid()){
                    new UpgradeAccountAsyntask().execute();
                }
                break;

        }

    }
    /**
     * Runs on first start and on every return to this screen. Whenever picturePath is non-empty,
     * the image is re-read and re-encoded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (picturePath.length() > 0) {
            File imgFile = new File(picturePath);
            BitmapFactory.Options myOptions = new BitmapFactory.Options();
            // Decoded with default options, so the bitmap is full size. PNG is lossless, so the
            // quality value 100 has no effect on the output.
            Bitmap reduced = BitmapFactory.decodeFile( imgFile.getAbsolutePath(), myOptions);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            reduced.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteImage = baos.toByteArray();

            // Base64.DEFAULT wraps its output with line breaks. The MyID request trims only
            // leading and trailing whitespace from it.
            encodedFrontImage = Base64.encodeToString(byteImage, Base64.DEFAULT);

            imgFrontView.setImageBitmap(reduced);

        }


    }

    public boolean isValid(){
        // Checks run in the order ID number, name, image and stop at the first empty one, all with
        // the same message, then a document type must be chosen. The name is required even for
        // MyID, whose request sends an empty udfn.
        if (edtIdNumber.getText().toString().equalsIgnoreCase("")){
            Toast.makeText(getApplicationContext(), "Please fill all details.", Toast.LENGTH_LONG).show();
        }else if (edtIdName.getText().toString().equalsIgnoreCase("")){
            Toast.makeText(getApplicationContext(), "Please fill all details.", Toast.LENGTH_LONG).show();
        }else if (encodedFrontImage.equalsIgnoreCase("")){
            Toast.makeText(getApplicationContext(), "Please fill all details.", Toast.LENGTH_LONG).show();
        }else if (!flagMyID && !flagPassport){
            Toast.makeText(getApplicationContext(), "Please choose your document type.", Toast.LENGTH_LONG).show();
        }else
            return true;
        return false;
    }

    /**
     * Builds and sends the upgrade POST on a background thread, then handles the reply on the UI
     * thread.
     */
    private class UpgradeAccountAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            accountDetailsProgress = new ProgressDialog(UpgradeAccountActivity.this);
            accountDetailsProgress.setTitle("Account Details");
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.show();
            // The dialog cannot be dismissed by back or an outside touch, so the user waits for
            // onPostExecute.
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The endpoint is built from the base URL in BaseActivity. The bearer token is read
            // from PrefManager at send time.
            RestClient restClient = new RestClient(BaseActivity.getMainURL()+"/api/iapplicant/up");
            restClient.AddHeader("Authorization", "Bearer "+ PrefManager.getPassaccessToken());
            restClient.AddHeader("Accept", "application/json");
            restClient.AddParam("sk", BaseActivity.getSK("account"));

            // The two flags are exclusive, so exactly one branch adds the document fields. For
            // MyID the ID number goes in udiv, udfn and udp are sent empty, and the image gets a
            // data-URI prefix.
            if (flagMyID) {
                restClient.AddParam("udti", "36");
                restClient.AddParam("udiv", edtIdNumber.getText().toString());
                restClient.AddParam("udfn", "");
                restClient.AddParam("udp", "");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("upfile", "data:image/jpeg;base64,"+encodedFrontImage.trim());
                    jsonObject.put("uaati","72");

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject);

                    // file is sent as the text of a JSON array holding one object with the image
                    // and its uaati value.
                    restClient.AddParam("file", jsonArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (flagPassport){
                restClient.AddParam("udti", "");
                restClient.AddParam("udiv", "");
                restClient.AddParam("udfn", edtIdName.getText().toString());
                restClient.AddParam("udp", edtIdNumber.getText().toString());
                try {
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("upfile",encodedFrontImage);
                    jsonobject.put("uaati","188");

                    JSONArray jsonarray = new JSONArray();
                    jsonarray.put(jsonobject);

                    restClient.AddParam("file", jsonarray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Send failures are only logged; whatever getResponse then returns decides the
                // outcome in onPostExecute.
                restClient.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getFavResult = restClient.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null or empty reply counts as a connection failure and goes to
            // nointernetConnection, which dismisses the progress dialog instead.
            if (getFavResult != null && getFavResult.length() != 0) {
                accountDetailsProgress.dismiss();
                try {
                    JSONObject error = new JSONObject(getFavResult);
                    // If the reply has no "error" key, or is not JSON, this throws and the outer
                    // catch passes the reply to tranSuccess.
                    String height = error.getString("error");
                    // An empty error string means success; only data.transaction_pin_confirm is
                    // then read, and nothing on screen changes.
                    if (height.length() == 0) {

                        try {
                            JSONObject data = new JSONObject(getFavResult);
                            String dataobj = data.getString("data");

                            JSONObject transobj = new JSONObject(dataobj);
                            String trans = transobj.getString("transaction_pin_confirm");

                            trans.equalsIgnoreCase("Yes");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // A non-empty error must itself be a JSON object carrying "message",
                            // which is shown in a dialog. Anything else goes to the generic
                            // failure dialog.
                            JSONObject obj = new JSONObject(height);
                            String dd = obj.getString("message");

                            new AlertDialog.Builder(UpgradeAccountActivity.this)
                                    .setCancelable(false)
                                    .setTitle("Zapp")
                                    .setMessage(dd )
                                    .setPositiveButton("Close",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                }
                                            })
                                    .show();

                        } catch (Exception e) {
                            UpgradeAccountActivity.this.nointernetConnection();
                        }
                    }

                } catch (Exception e2) {
                    // Reached for replies without an error field; tranSuccess closes the screen
                    // only when data.type is Applicant.
                    tranSuccess(getFavResult);
                }

                super.onPostExecute(s);
            } else {
                UpgradeAccountActivity.this.nointernetConnection();
            }
        }

    }

    /**
     * Any other type, or a parse failure, is only logged and leaves the form open for another
     * attempt.
     */
    public void tranSuccess(String data) {
        try {
            JSONObject responseObject = new JSONObject(data);
            String getdata = responseObject.getString("data");
            JSONObject dataobj = new JSONObject(getdata);
            String uattri = dataobj.getString("type");
            if (uattri.equalsIgnoreCase("Applicant")) {
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the request's progress dialog, then shows the generic try-again message; its
     * button just closes the dialog.
     */
    protected void nointernetConnection() {
        accountDetailsProgress.dismiss();
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Zapp")
                .setMessage(
                        getResources().getString(
                                R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();

    }
}
