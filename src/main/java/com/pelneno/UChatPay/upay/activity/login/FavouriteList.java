/*
 * Shows the signed-in user's saved favourites as a list. onCreate builds the header and list,
 * empties the inherited adapter and object list, and starts favouriteListAsyntask. That task shows
 * a blocking progress dialog, GETs /api/fav/ls for page 1 with up to 10 entries on a background
 * thread, and stores the raw reply in getResult. onPostExecute then routes the reply: an empty
 * reply opens nointernetConnection, and an empty "error" field or a reply without one goes to
 * success, which fills the adapter. Any other error is flattened into readable text for
 * failedAlert.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.adapter.FavouriteListAdapter;
import com.pelneno.UChatPay.upay.old.adapter.FavouriteListObject;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteList extends BaseActivity {

    private ListView listView;
    private LinearLayout mainBackground;
    private TextView titleName;
    private View header;
    private ImageView iconleft, iconRight, centerTitle;
    private TextView rightTitle;
    private FrameLayout headerHeader;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Raw response body written by doInBackground and read by onPostExecute; the task returns
     * null, so this field is the only path the reply takes between the two.
     */
    private String getResult;
    /**
     * Created in onPreExecute and dismissed first thing in onPostExecute, so it blocks input for
     * the whole request.
     */
    private ProgressDialog favouriteListProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favouritelist);
        setTopColor(this);
        setActivecontext(this);


        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);


        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.listView);


        // Renders the title in two colours: FAVOURITE in red, then LIST in black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font>" +
                "<font color=\"#FF0000\">FAVOURITE</font></font>" +
                "<font color=\"#000000\"> LIST</font>"));

        // Tapping empty background space drops the keyboard through the hideSoftKeyboard override
        // below.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });


        // favouriteListAdapter and favouriteListObject are inherited rather than declared here;
        // both are emptied before the list is attached, so success() starts adding rows to an
        // empty list.
        favouriteListAdapter = new FavouriteListAdapter(getApplicationContext(), R.layout.adapterfavouritelist);
        favouriteListAdapter.clear();
        favouriteListObject.clear();

        listView.setAdapter(favouriteListAdapter);

        // A pull gesture only shows the spinner and hides it after 2000 ms; it does not start
        // favouriteListAsyntask again, so the list stays as loaded in onCreate.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                //Called when IS SWIPED


                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        swipeLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });


        // The only fetch for this screen; it runs once per onCreate.
        new favouriteListAsyntask().execute();

    }

    @Override
    protected void onResume() {
        // Registers this activity as the active context before the base class resumes, so later
        // failedAlert calls that use getActivecontext() target this screen.
        setActivecontext(this);

        super.onResume();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * Wires the shared header layout: only the left back icon is visible, and it routes to
     * onBackPressed; the right icon and the "Details" label are hidden and their listeners do
     * nothing.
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
        rightTitle.setText("Details");

        //Back button one pressed
        iconleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();

            }
        });

        //right icon pressed
        iconRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        //right button pressed
        rightTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void hideSoftKeyboard() {
        // getCurrentFocus() returns null when no view holds focus; in that case there is no window
        // token to use and the call is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    /**
     * Expects {"data":[{"attributes":{"account_number","nickname","updated_at"}}, ...]} and
     * appends one FavouriteListObject per element in array order; the list redraws once after the
     * loop.
     */
    protected void success(String getResult) {
        try {

            JSONObject jobject = new JSONObject(getResult);
            String realJObject = jobject.getString("data");

            String realJ = "";
            String tag = "";

            // Each element is read as a string and parsed again, so every element must itself be a
            // JSON object; an empty array adds nothing and leaves the list blank without an alert.
            JSONArray JSonAry = new JSONArray(realJObject);
            for (int i = 0, size = JSonAry.length(); i < size; i++)
            {
                realJ = JSonAry.getString(i);

                jobject = new JSONObject(realJ);

                tag = jobject.getString("attributes");

                jobject = new JSONObject(tag);

                String accountNumber = jobject.getString("account_number");
                String name = jobject.getString("nickname");
                String lastUpdated = jobject.getString("updated_at");

                 // Rows are added one at a time, so if a later element lacks one of the three
                 // fields, the exception reaches the catch with the earlier rows already in the
                 // adapter.
                 favouriteListAdapter.add(new FavouriteListObject(name, accountNumber,lastUpdated));

            }

            favouriteListAdapter.notifyDataSetChanged();

        } catch (Exception e) {

            // Any parse failure, including a missing "data" key, ends here with a fixed message
            // and no raw response.
            failedAlert(   getActivecontext(),  "Failed to get favourite list","");
        }

    }
    /**
     * Shown when the reply is null or empty; the Okay button only closes the dialog and does not
     * retry.
     */
    protected void nointernetConnection() {


        new AlertDialog.Builder(FavouriteList.this)
                .setCancelable(false)
                .setTitle("Zapp")
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();


    }

    /**
     * Runs one GET for the favourites list; doInBackground ignores its String arguments and always
     * asks for page 1 with a limit of 10.
     */
    private class favouriteListAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            favouriteListProgress = new ProgressDialog(FavouriteList.this);
            favouriteListProgress.setTitle("Favourite List");
            favouriteListProgress.setMessage("Please wait..");
            favouriteListProgress.show();
            favouriteListProgress.setCancelable(false);
            favouriteListProgress.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            RestClient client = new RestClient(getMainURL()+ "/api/fav/ls");
            client.AddHeader("Authorization", "Bearer "+PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("fav"));
            client.AddParam("page", "1");
            client.AddParam("limit", "10");

            try {
                // A failed Execute is only printed; control still reaches getResponse, and
                // onPostExecute decides what to show from whatever that returns.
                client.Execute(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = client.getResponse();


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            favouriteListProgress.dismiss();

            // Null or empty means no usable reply at all, which is handled apart from errors the
            // server reports.
            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();

            }else {
                try {
                    JSONObject jObject = new JSONObject(getResult);
                    // If the reply has no "error" key, getString throws and the outer catch passes
                    // the reply to success, so a missing key is treated like an empty error.
                    String errorResult = jObject.getString("error");

                    if (errorResult.length() == 0) {

                        success(getResult);
                    }
                    else {
                        String getMessage = "";
                        String errorMessage = "";
                        try {
                            // "error" is expected to be a JSON object with a "message". Otherwise
                            // the "error" text itself is used as the message.
                            JSONObject jObject1 = new JSONObject(errorResult);
                            errorMessage = jObject1.getString("message");
                            getMessage = errorMessage;

                        }
                        catch (Exception e) {
                            errorMessage = errorResult;
                            getMessage = errorMessage;
                        }

                        // This second pass flattens field-keyed validation errors. For example,
                        // the message {"nickname":["Required"],"account_number":["Invalid"]}
                        // becomes "Required\n\nInvalid", joined in the order the keys iterate. A
                        // plain string such as "Unauthorized" fails to parse here and the catch
                        // restores it unchanged, as it does for a map whose values are not arrays.
                        try {
                            JSONObject jObject1 = new JSONObject(getMessage);
                            getMessage = "";
                            Iterator<String> iter = jObject1.keys();
                            for(;iter.hasNext();)
                            {
                                String eachmsg="";
                                eachmsg = jObject1.getString(iter.next());


                                JSONArray array = new JSONArray(eachmsg);
                                for (int i = 0; i < array.length(); i++) {
                                    String value = array.getString(i);



                                    if (getMessage.length() == 0) {
                                        getMessage = getMessage + value;
                                    } else {
                                        getMessage = getMessage + "\n\n" + value;
                                    }
                                }

                            }

                        }
                        catch (Exception e) {
                            // message is not a field/array map, show it as is
                            getMessage = errorMessage;
                        }




                        // The raw reply is passed along with the readable message.
                        failedAlert(   getActivecontext(),   getMessage,getResult);
                    }


                } catch (Exception e) {
                    //error result
                    success(getResult);


                }
            }
            super.onPostExecute(s);
        }
    }

}
