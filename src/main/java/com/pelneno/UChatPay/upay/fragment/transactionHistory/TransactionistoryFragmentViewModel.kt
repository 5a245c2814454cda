/*
 * Fetches a user's transaction history from the server, either for one date or grouped by month,
 * and turns the JSON reply into DailyHistoryModel lists for a caller-supplied listener. Each
 * public call first stores the Activity and the listener in lateinit fields. It then picks a
 * merchant or account path by role id and sends the request through Retrofit with RxJava,
 * receiving the body on the main thread. When the stream completes, an empty body shows a
 * connection dialog, a non-empty "error" field becomes a failure alert, and anything else goes to
 * success or successMonthApi, which parse the reply and call the stored listener. Two AsyncTask
 * inner classes build the same requests with RestClient and route their replies through the same
 * parsers and dialogs, so the call method that sets mActivity and the listener must run before any
 * of them.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

import android.app.Activity
import android.app.AlertDialog
import android.os.AsyncTask
import android.util.Log

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.transactionHistory.model.HistoryDetailsRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Has no supertype; its fields carry state from a call method to the callbacks that run later, so
 * a second call on the same instance overwrites the Activity and listener that a pending first
 * call will use.
 */
class TransactionistoryFragmentViewModel {


    /**
     * Used for the progress bar, dialogs and string resources; each call method sets it, so every
     * callback uses whichever Activity the latest call passed.
     */
    lateinit var mActivity: Activity

    /**
     * Raw reply text written by both AsyncTasks in doInBackground and read in their onPostExecute;
     * the Rx observers declare their own local getResult and never touch this field.
     */
    lateinit var getResult: String

    /**
     * Set by callDailyTransactionHistoryAPI and invoked only from success; if success runs before
     * it is set, the access throws inside success's try and is only printed.
     */
    lateinit var onResponseCompleted: OnResponseCompleted
    /**
     * Set by callMonthlyTransactionHistoryAPI and invoked only from successMonthApi.
     */
    lateinit var onResponseCompletedForMonth: OnResponseCompletedForMonth

    /**
     * Kept as a field so the daily AsyncTask, which takes no arguments, can send it as the date
     * parameter.
     */
    lateinit var dateStr: String



    /**
     * Posts a request for one day's history and returns at once; the reply later reaches
     * onResponseCompleted as a parsed list, or ends in one of the failure dialogs described in the
     * observer below.
     */
    fun callDailyTransactionHistoryAPI( activity: Activity, dateStr: String, onResponseCompleted: OnResponseCompleted) {

        // Both fields are stored before the request starts because the observer, success and the
        // dialogs read the fields, not these parameters.
        mActivity = activity

        this.onResponseCompleted = onResponseCompleted
        this.dateStr = dateStr

        val historyDetailsRequestModel = HistoryDetailsRequestModel()

        // Read from BaseActivity's static state at call time and sent in the body as sk, together
        // with the date.
        val loginPassKey = BaseActivity.loginPassKey

        historyDetailsRequestModel.sk = loginPassKey
        historyDetailsRequestModel.date = dateStr

        val URL_Extraction: String
        // A role id equal to "2", ignoring case, selects the account path; any other value selects
        // the merchant path.
        if (!PrefManager.getRoleId().equals("2", ignoreCase = true)) {
            URL_Extraction = "/api/merchant/hisd"
        } else {
            URL_Extraction = "/api/account/hisd"
        }

        // Only errors thrown while building or subscribing are caught here; network and HTTP
        // failures arrive later in onError.
        try {

            // Shown before subscribing; onCompleted and onError both cancel it.
            AppProgressBar.getInstance().showProgress(mActivity)

            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)

            // The URL is the main URL plus the role path, sent with a bearer token and a JSON
            // Accept header; subscribeOn runs the call on the IO scheduler and observeOn brings
            // every callback to the main thread, which the dialogs need.
            apiService.callDailyTransactionHistoryAPI(BaseActivity.getMainURL()+URL_Extraction, "Bearer " + PrefManager.getPassaccessToken(),"application/json",historyDetailsRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : rx.Observer<ResponseBody> {

                        // Filled by onNext; if no item arrives it stays empty, and onCompleted
                        // then treats the reply as a connection failure.
                        var productCategoryResponseModel = ""
                        // Sorts the saved body into cases. An empty body shows the no-connection
                        // dialog. A JSON object without "error", or with an empty one, goes to
                        // success. A body that is not a JSON object throws in the parse and goes
                        // to success through the catch. A non-empty "error" becomes an alert.
                        override fun onCompleted() {
                            val getResult: String
                            var errorMessage = ""
                            AppProgressBar.getInstance().cancelProgress()

                            // The field is a non-null String, so the length test below is what
                            // singles out an empty reply.
                            if (productCategoryResponseModel != null) {

                                if (productCategoryResponseModel.length != 0) {
                                    try {
                                        // optString returns "" when the key is absent, so a reply
                                        // with no "error" key counts as success.
                                        getResult = JSONObject(productCategoryResponseModel).optString("error")
                                        if (getResult.length == 0) {

                                            success(productCategoryResponseModel)

                                        } else {
                                            var message = ""
                                            try {
                                                // If "error" is not an object holding "message", the
                                                // exception is ignored and message stays "", which
                                                // the next block then passes through unchanged.
                                                message = JSONObject(getResult).getString("message")
                                            } catch (e: Exception) {
                                            }

                                            // Field errors come as arrays keyed by field name; otherwise the plain message is shown
                                            try {
                                                val jsonObject = JSONObject(message)
                                                val key = jsonObject.keys()
                                                while (key.hasNext()) {
                                                    // Example: message {"amount":["Too
                                                    // low"],"date":["Required","Bad format"]} yields
                                                    // "Too low\n\nRequired\n\nBad format", with the keys
                                                    // in the order keys() returns them.
                                                    val jsonArray = JSONArray(jsonObject.getString(key.next()))
                                                    for (i in 0 until jsonArray.length()) {
                                                        // The first entry goes in bare and later ones after
                                                        // a blank line, so the text never starts with a
                                                        // separator.
                                                        if (errorMessage.length == 0) {
                                                            errorMessage += jsonArray.getString(i)
                                                        } else {
                                                            errorMessage += "\n\n" + jsonArray.getString(i)
                                                        }
                                                    }
                                                }
                                            } catch (ignored: Exception) {
                                                // Reached when message is plain text rather than a
                                                // JSON object; a value that fails midway also
                                                // replaces any partly built text with the raw
                                                // message.
                                                errorMessage = message
                                            }

                                            // Passes both the built text and the full raw reply to
                                            // BaseActivity.failedAlert.
                                            BaseActivity.failedAlert(mActivity, errorMessage, productCategoryResponseModel)

                                        }
                                    } catch (e: Exception) {
                                        // Replies that are not JSON objects end up here and still
                                        // go to success, whose own catch prints any parse failure.
                                        success(productCategoryResponseModel!!)
                                    }

                                    // Returning here keeps the dialog below for empty replies
                                    // only.
                                    return
                                }
                            }
                            // Reached only when the body was empty.
                            Utility.getInstance().nointernetConnection(mActivity)

                        }
                        // Runs instead of onCompleted on failure. An HttpException's error body is
                        // read and passed to Utility.onErrorResponse; any other throwable fails
                        // the cast, and a missing error body fails the !! check, so both fall to
                        // the check-connection alert.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                var res = (e as HttpException).response().errorBody()
                                // OkHttp lets a body be read only once, so it is turned into text
                                // here and passed on as a string.
                                var getResult = res!!.string()
                                Utility.getInstance().onErrorResponse(mActivity,getResult)

                            } catch (ex: Exception) {

                                Utility.getInstance().failedAlert(mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                                ex.printStackTrace()

                            }

                        }
                        // string() consumes the body, so its text is saved for onCompleted; if
                        // more than one item arrived, only the last would be kept.
                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            this.productCategoryResponseModel = productCategoryResponseModel.string()

                        }

                    })

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }






    /**
     * Requests the history grouped by month. No request body is passed; the session key travels in
     * the URL, and the reply goes to successMonthApi.
     */
    fun callMonthlyTransactionHistoryAPI(activity: Activity, onResponseForMonthly: OnResponseCompletedForMonth) {

        mActivity = activity

        // Stored before the request so that successMonthApi can reach the caller later.
        onResponseCompletedForMonth=onResponseForMonthly





        // The path ends in "?sk", and loginPassKey is appended directly after it, as the AsyncTask
        // variant does.
        val URL_Extraction: String
        // Same role test as the daily call; only the path differs.
        if (!PrefManager.getRoleId().equals("2", ignoreCase = true)) {
            URL_Extraction = "/api/merchant/hism?sk"
        } else
            URL_Extraction = "/api/account/hism?sk"

        // The token is read once, when the call is made.
        val access_token = PrefManager.getPassaccessToken()

        try {

            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)

            // Callbacks arrive on the main thread, as in the daily call.
            apiService.callMonthlyTransactionHistoryAPI(BaseActivity.getMainURL()+URL_Extraction + BaseActivity.loginPassKey, "Bearer " + access_token,"application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : rx.Observer<ResponseBody> {

                        // Accumulator for the body, filled by onNext in the same way as in the
                        // daily observer.
                        var productCategoryResponseModel = ""
                        // Uses the same cases as the daily observer, with success going to
                        // successMonthApi. The field-error flattening runs only when "error"
                        // parsed into an object with "message"; otherwise errorMessage stays ""
                        // and the alert shows empty text.
                        override fun onCompleted() {
                            val getResult: String
                            var errorMessage = ""
                            if (productCategoryResponseModel != null) {

                                if (productCategoryResponseModel.length != 0) {
                                    try {

                                        Log.i("tag","check history json::"+productCategoryResponseModel)

                                        // A missing "error" key gives "", which counts as success.
                                        getResult = JSONObject(productCategoryResponseModel).optString("error")

                                        if (getResult.length == 0) {

                                            successMonthApi(productCategoryResponseModel)

                                        } else {
                                            var message = ""
                                            try {
                                                message = JSONObject(getResult).getString("message")

                                                // Field errors come as arrays keyed by field name; otherwise the plain message is shown
                                                try {
                                                    val jsonObject = JSONObject(message)
                                                    val key = jsonObject.keys()
                                                    while (key.hasNext()) {
                                                        val jsonArray = JSONArray(jsonObject.getString(key.next()))
                                                        for (i in 0 until jsonArray.length()) {
                                                            if (errorMessage.length == 0) {
                                                                errorMessage += jsonArray.getString(i)
                                                            } else {
                                                                errorMessage += "\n\n" + jsonArray.getString(i)
                                                            }
                                                        }
                                                    }
                                                } catch (ignored: Exception) {
                                                    ignored.printStackTrace()
                                                    errorMessage = message
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }

                                            // Runs whether or not message parsing succeeded, so
                                            // the alert text may be empty.
                                            BaseActivity.failedAlert(mActivity, errorMessage, productCategoryResponseModel)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        // successMonthApi expects a top-level array, and
                                        // JSONObject throws on a reply starting with "[", so a
                                        // normal monthly reply reaches the parser through this
                                        // catch rather than through the branch above.
                                        successMonthApi(productCategoryResponseModel!!)
                                    }

                                    // Keeps the dialog below for empty replies only.
                                    return
                                }
                            }
                            Utility.getInstance().nointernetConnection(mActivity)

                        }
                        // Handles failures exactly as the daily onError does: HTTP error bodies go
                        // to Utility.onErrorResponse, and everything else shows the
                        // check-connection alert.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                var res = (e as HttpException).response().errorBody()
                                var getResult = res!!.string()
                                Utility.getInstance().onErrorResponse(mActivity,getResult)

                            } catch (ex: Exception) {

                                Utility.getInstance().failedAlert(mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                                ex.printStackTrace()

                            }


                        }
                        // Saves the body text for onCompleted, since string() consumes it.
                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            this.productCategoryResponseModel = productCategoryResponseModel.string()

                        }

                    })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Receives the daily list once per successful parse; in both the Rx and AsyncTask paths this
     * happens on the main thread.
     */
    interface OnResponseCompleted {

        fun onResponse(dailyHistoryList: ArrayList<DailyHistoryModel>)
    }

    /**
     * Receives one entry per month, each holding that month's rows.
     */
    interface OnResponseCompletedForMonth {
        fun onResponseForMonthly(monthlyHistoryModels: ArrayList<MonthlyHistoryModel>)
    }

    /**
     * Makes the daily request with RestClient instead of Retrofit. onPreExecute shows the progress
     * bar, doInBackground posts sk and date as parameters and stores the reply in getResult, and
     * onPostExecute sorts it like the Rx observer does. As an inner class it reads mActivity and
     * dateStr from the enclosing instance, so they must be set before it is executed.
     */
    private inner class dailyTransactionHistoryAsyntask : AsyncTask<String, String, String>() {

        /**
         * Runs on the main thread before doInBackground; onPostExecute cancels the progress bar.
         */
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)

        }

        /**
         * Runs on a background thread; the reply reaches onPostExecute through the getResult
         * field, and the returned empty string carries nothing.
         */
        override fun doInBackground(vararg arg0: String): String {

            val URL_Extraction: String
            // Same role test as the Rx daily call.
            if (!PrefManager.getRoleId().equals("2", ignoreCase = true)) {
                URL_Extraction = "/api/merchant/hisd"
            } else {
                URL_Extraction = "/api/account/hisd"
            }

            val client = RestClient(BaseActivity.getMainURL()+URL_Extraction)


            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")

            client.AddParam("sk", BaseActivity.loginPassKey)
            client.AddParam("date", dateStr)

            // A failed Execute1 is only printed; getResponse is still read afterwards, and its
            // value alone decides the outcome in onPostExecute.
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Written on the background thread and read in onPostExecute; AsyncTask orders these
            // two steps, so the value written here is the one seen there.
            getResult = client.getResponse()

            return ""
        }

        /**
         * Sorts the reply as the Rx observer does: an empty reply shows nointernetConnection, a
         * non-empty "error" shows failedAlert, and anything else goes to success. Here the field
         * errors are flattened only when "error" parsed into an object with "message"; otherwise
         * the alert text is "".
         */
        override fun onPostExecute(result: String) {

            val message: String
            var errorMessage = ""
            AppProgressBar.getInstance().cancelProgress()
            if (getResult != null) {

                if (getResult.length != 0) {
                    try {
                        message = JSONObject(getResult).optString("error")
                        if (message.length == 0) {

                            success(getResult)

                        } else {
                            var errormsg = ""
                            try {
                                errormsg = JSONObject(message).getString("message")

                                try {
                                    val jsonObject = JSONObject(errormsg)
                                    val key = jsonObject.keys()
                                    while (key.hasNext()) {
                                        val jsonArray = JSONArray(jsonObject.getString(key.next()))
                                        for (i in 0 until jsonArray.length()) {
                                            if (errorMessage.length == 0) {
                                                errorMessage = errorMessage + jsonArray.getString(i)
                                            } else {
                                                errorMessage = errorMessage + "\n\n" + jsonArray.getString(i)
                                            }
                                        }
                                    }
                                } catch (ignored: Exception) {
                                    ignored.printStackTrace()
                                    errorMessage = errormsg
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            BaseActivity.failedAlert(mActivity,errorMessage, getResult)
                        }
                    } catch (e: Exception) {

                        // Replies that are not JSON objects still go to success, whose own catch
                        // prints any parse failure.
                        success(getResult)
                    }

                    super.onPostExecute(result)
                    return
                }
            }
            // Shows this class's own dialog rather than the Utility one that the Rx paths use.
            nointernetConnection()
        }


    }








    // Monthly Transaction History

    private inner class monthlyTransactionHistoryAsyntask : AsyncTask<String, String, String>() {

        /**
         * Left empty, so no progress bar is shown for the monthly task.
         */
        override fun onPreExecute() {

        }

        /**
         * Builds the same URL as the Rx monthly call, sends a GET with the token and Accept
         * headers, and stores the reply in getResult for onPostExecute.
         */
        override fun doInBackground(vararg arg0: String): String {

            var URL_Extraction: String
            if (!PrefManager.getRoleId().equals("2", ignoreCase = true)) {
                URL_Extraction = "/api/merchant/hism?sk"
            } else
                URL_Extraction = "/api/account/hism?sk"

            val client = RestClient(BaseActivity.getMainURL()+URL_Extraction + BaseActivity.loginPassKey)

            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")


            try {
                // Failures are only printed; the response read below still decides the outcome.
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = client.getResponse()

            return ""
        }

        /**
         * The message lookup and the field-error flattening are separate tries here: an "error"
         * that is not an object holding "message" leaves errormsg "", and the alert then shows
         * empty text. A normal monthly reply is a JSON array, so JSONObject throws and the catch
         * passes the reply to successMonthApi.
         */
        override fun onPostExecute(result: String) {

            val message: String
            var errorMessage = ""
            if (getResult != null) {

                if (getResult.length != 0) {
                    try {
                        message = JSONObject(getResult).optString("error")
                        if (message.length == 0) {

                            successMonthApi(getResult)

                        } else {
                            var errormsg = ""
                            try {
                                errormsg = JSONObject(message).getString("message")
                            } catch (e: Exception) {
                            }

                            try {
                                val jsonObject = JSONObject(errormsg)
                                val key = jsonObject.keys()
                                while (key.hasNext()) {
                                    val jsonArray = JSONArray(jsonObject.getString(key.next()))
                                    for (i in 0 until jsonArray.length()) {
                                        if (errorMessage.length == 0) {
                                            errorMessage = errorMessage + jsonArray.getString(i)
                                        } else {
                                            errorMessage = errorMessage + "\n\n" + jsonArray.getString(i)
                                        }
                                    }
                                }
                            } catch (ignored: Exception) {
                                errorMessage = errormsg
                            }

                            BaseActivity.failedAlert(mActivity,errorMessage, getResult)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        // This is the route taken by array replies, which is the shape
                        // successMonthApi parses.
                        successMonthApi(getResult)
                    }

                    super.onPostExecute(result)
                    return
                }
            }
            // Reached only when the reply was empty.
            nointernetConnection()
        }
    }

    /**
     * Parses a daily reply of the form {"data":[{"id", "attributes":{...}}]} into
     * DailyHistoryModel rows and hands the list to onResponseCompleted. Any missing required key
     * throws; the catch prints it, and the listener is not called at all, so a single bad row
     * drops the whole reply.
     */
    protected fun success(result: String) {

        try {

            val historyList = ArrayList<DailyHistoryModel>()

            val jObject = JSONObject(result)
            Log.i("tag","daily history::"+jObject)
            // A missing data array throws here; an empty one skips the loop, and the listener then
            // receives an empty list.
            val jsonArray = jObject.getJSONArray("data")

            if (jsonArray.length() > 0) {

                for (i in 0 until jsonArray.length()) {

                    val bulletinsModel = DailyHistoryModel()

                    val jObject111 = jsonArray.getJSONObject(i)

                    val attributes = jObject111.getJSONObject("attributes")

                    // from_account, to_account and details are required for every row, even in
                    // groups that never read them.
                    val jObjectfrom_account = attributes.getJSONObject("from_account")

                    val jObjectto_account = attributes.getJSONObject("to_account")

                    val jObjectdetails = attributes.getJSONObject("details")

                    // attributes  ----------------------

                    val id = jObject111.getString("id")
                    val datetime = attributes.getString("datetime")
                    val reference_number = attributes.getString("reference_number")
                    val trans_type = attributes.getString("trans_type")
                    // getInt accepts a number or a numeric string; the value chooses the branch in
                    // the when below.
                    val trans_group_id = attributes.getInt("trans_group_id")
                    val trans_group = attributes.getString("trans_group")
                    // The amount comes from credit or debit depending on trans_type, and the match
                    // is exact and case-sensitive. Example: trans_type "Debit" with debit "50.00"
                    // gives "50.00", while "debit" leaves the amount "".
                    var credit_or_debit = ""

                    if (trans_type.equals("Credit")) {
                        credit_or_debit = attributes.getString("credit")

                    } else if (trans_type.equals("Debit")) {
                        credit_or_debit = attributes.getString("debit")

                    }

                    val charges = attributes.getString("charges")
                    var description = attributes.getString("description")
                    val reference = attributes.getString("reference")
                    val remark = attributes.getString("remark")
                    val status_id = attributes.getString("status_id")
                    val status = attributes.getString("status")


                    // These group-specific fields start as empty strings, so groups that don't set
                    // them still hand non-null values to the model.
                    var from_account_number = ""
                    var from_account_user_id = ""
                    var upay_id = ""
                    var full_name = ""
                    var to_account_number = ""
                    var to_account_user_id = ""
                    var bank_name = ""
                    var order_number = ""
                    var account_number = ""
                    var bill_number = ""
                    var phone_number = ""
                    var agency = ""
                    var merchant_name = ""
                    var beneficiary_name = ""
                    var beneficiary_account_number = ""
                    var beneficiary_bank_name = ""
                    var withdrawal_amount = ""
                    var account_holder = ""

                    // account_holder is optional: a missing key is printed and the value stays "".
                    try {
                        account_holder = attributes.getString("account_holder")
                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
                    // details depend on the transaction group
                    when (trans_group_id) {
                        // A group id not listed here leaves every group-specific field "". Inside
                        // each branch getString makes its key required, so a missing key aborts
                        // the whole parse; the few optString reads give "" instead.
                        142 -> {

                            beneficiary_name = jObjectdetails.getString("beneficiary_name")
                            beneficiary_account_number = jObjectdetails.getString("beneficiary_account_number")
                            beneficiary_bank_name = jObjectdetails.getString("beneficiary_bank_name")
                            from_account_number = jObjectfrom_account.getString("account_number")
                            from_account_user_id = jObjectfrom_account.getString("user_id")
                            // withdrawal_amount is read from attributes, not from details.
                            withdrawal_amount = attributes.getString("withdrawal_amount")
                        }
                        145 -> {

                            bank_name = jObjectdetails.getString("bank_name")
                            to_account_number = jObjectto_account.getString("account_number")
                            to_account_user_id = jObjectto_account.getString("user_id")

                        }

                        201 -> {
                            full_name = jObjectdetails.getString("full_name")
                            // The details key read here is stored in the model's upay_id field.
                            upay_id = jObjectdetails.getString("uchat_id")
                            from_account_number = jObjectfrom_account.getString("account_number")
                            from_account_user_id = jObjectfrom_account.getString("user_id")
                            to_account_number = jObjectto_account.getString("account_number")
                            to_account_user_id = jObjectto_account.getString("user_id")

                        }

                        202 -> {
                            // Uses optString, so a missing bank_name gives "" here, while group
                            // 145 fails on it.
                            bank_name = jObjectdetails.optString("bank_name")
                            to_account_number = jObjectto_account.getString("account_number")
                            to_account_user_id = jObjectto_account.getString("user_id")
                        }

                        203 -> {

                            order_number = jObjectdetails.getString("order_number")
                            account_number = jObjectdetails.getString("account_number")
                            bill_number = jObjectdetails.getString("bill_number")
                            phone_number = jObjectdetails.getString("phone_number")
                            agency = jObjectdetails.getString("agency")
                            from_account_number = jObjectfrom_account.getString("account_number")
                            from_account_user_id = jObjectfrom_account.getString("user_id")

                        }
                        204 -> {

                            order_number = jObjectdetails.getString("order_number")
                            phone_number = jObjectdetails.getString("phone_number")
                            agency = jObjectdetails.getString("agency")
                            from_account_number = jObjectfrom_account.getString("account_number")
                            from_account_user_id = jObjectfrom_account.getString("user_id")

                        }
                        205 -> {
                            merchant_name = jObjectdetails.getString("merchant_name")
                            // Uses optString, so a missing key gives "", while group 201 fails on
                            // it.
                            upay_id = jObjectdetails.optString("uchat_id")
                            from_account_number = jObjectfrom_account.getString("account_number")
                            from_account_user_id = jObjectfrom_account.getString("user_id")
                        }
                        244 -> {
                            // Groups 244 and 260 replace the attribute description with the event
                            // name.
                            description = jObjectdetails.getString("event_name")
                        }
                        260 -> {
                            // Example: event_name "Gala" with reference_number "R1" gives
                            // "Gala\nReference ID: R1".
                            description = jObjectdetails.getString("event_name") + "\nReference ID: " + attributes.getString(
                                    "reference_number")
                        }
                    }

                    bulletinsModel.id = id
                    bulletinsModel.datetime = datetime
                    bulletinsModel.reference_number = reference_number
                    bulletinsModel.trans_type = trans_type
                    bulletinsModel.trans_group_id = trans_group_id
                    // The trans_group string is stored under trans_group_type.
                    bulletinsModel.trans_group_type = trans_group
                    bulletinsModel.from_account_number = from_account_number
                    bulletinsModel.from_account_user_id = from_account_user_id
                    bulletinsModel.to_account_number = to_account_number
                    bulletinsModel.to_account_user_id = to_account_user_id
                    bulletinsModel.credit_or_debit_amount = credit_or_debit
                    bulletinsModel.charges = charges
                    bulletinsModel.description = description
                    bulletinsModel.reference = reference
                    bulletinsModel.remark = remark
                    bulletinsModel.status_id = status_id
                    bulletinsModel.status = status

                    bulletinsModel.upay_id = upay_id
                    bulletinsModel.full_name = full_name
                    bulletinsModel.bank_name = bank_name

                    bulletinsModel.order_number = order_number
                    bulletinsModel.account_number = account_number
                    bulletinsModel.bill_number = bill_number
                    bulletinsModel.phone_number = phone_number
                    bulletinsModel.agency = agency
                    bulletinsModel.merchant_name = merchant_name

                    bulletinsModel.beneficiary_name = beneficiary_name
                    bulletinsModel.beneficiary_account_number = beneficiary_account_number
                    bulletinsModel.beneficiary_bank_name = beneficiary_bank_name
                    bulletinsModel.withdrawal_amount = withdrawal_amount

                    bulletinsModel.account_holder = account_holder
                    historyList.add(bulletinsModel)

                }

            }

            // Reached only when every row parsed; an empty data array still reaches it with an
            // empty list.
            onResponseCompleted.onResponse(historyList)


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Expects a top-level array of {"month_name", "data": rows}. Each month becomes one
     * MonthlyHistoryModel whose date holds month_name.
     */
    protected fun successMonthApi(result: String) {

        // A reply that is not an array, or any missing required key, aborts the whole parse, and
        // the listener is then not called.
        try {

            val historyList = ArrayList<MonthlyHistoryModel>()
            Log.i("tag","check daily transaction"+result)

            // Throws for a reply that is an object, so this parser handles only the array shape.
            val jsonArray = JSONArray(result)

            if (jsonArray.length() > 0) {

                for (i in 0 until jsonArray.length()) {

                    val bulletinsModel = MonthlyHistoryModel()

                    val jObject111 = jsonArray.getJSONObject(i)

                    val historyArray = ArrayList<DailyHistoryModel>()

                    val month_name = jObject111.getString("month_name")

                    // Rows sit directly in data with no attributes wrapper, so every key is read
                    // from the row object itself.
                    val jsonArrayData = jObject111.getJSONArray("data")

                    // A month whose data array is empty still becomes an entry, with an empty row
                    // list.
                    if (jsonArrayData.length() > 0) {

                        for (j in 0 until jsonArrayData.length()) {

                            val bulletinsModelMonth = DailyHistoryModel()

                            val jObjectdata = jsonArrayData.getJSONObject(j)

                            // The three nested objects are required on every row, just as in
                            // success.
                            val jObjectfrom_account = jObjectdata.getJSONObject("from_account")

                            val jObjectto_account = jObjectdata.getJSONObject("to_account")

                            val jObjectdetails = jObjectdata.getJSONObject("details")

                            // attributes ----------------------

                            val id = jObjectdata.getString("id")
                            val datetime = jObjectdata.getString("datetime")
                            val reference_number = jObjectdata.getString("reference_number")
                            val trans_type = jObjectdata.getString("trans_type")
                            // Chooses the group branch below, accepting a number or a numeric
                            // string.
                            val trans_group_id = jObjectdata.getInt("trans_group_id")
                            val trans_group = jObjectdata.getString("trans_group")
                            var credit_or_debit = ""

                            // Same exact, case-sensitive credit/debit rule as in success.
                            if (trans_type.equals("Credit")) {
                                credit_or_debit = jObjectdata.getString("credit")

                            } else if (trans_type.equals("Debit")) {
                                credit_or_debit = jObjectdata.getString("debit")

                            }

                            val charges = jObjectdata.getString("charges")
                            var description = jObjectdata.getString("description")
                            val reference = jObjectdata.getString("reference")
                            val remark = jObjectdata.getString("remark")
                            val status_id = jObjectdata.getString("status_id")
                            val status = jObjectdata.getString("status")



                            // Empty defaults, so groups that don't set these fields still give the
                            // model non-null strings.
                            var from_account_number = ""
                            var from_account_user_id = ""
                            var upay_id = ""
                            var full_name = ""
                            var to_account_number = ""
                            var to_account_user_id = ""
                            var bank_name = ""
                            var order_number = ""
                            var account_number = ""
                            var bill_number = ""
                            var phone_number = ""
                            var agency = ""
                            var merchant_name = ""
                            var beneficiary_name = ""
                            var beneficiary_account_number = ""
                            var beneficiary_bank_name = ""
                            var withdrawal_amount = ""
                            var account_holder = ""


                            // account_holder is optional here as well: a missing key is printed
                            // and the value stays "".
                            try {
                                account_holder = jObjectdata.getString("account_holder")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // details depend on the transaction group
                            when (trans_group_id) {
                                // Same group mapping as in success, except that group 205 reads
                                // merchant_name with optString here.
                                145 -> {

                                    bank_name = jObjectdetails.getString("bank_name")
                                    to_account_number = jObjectto_account.getString("account_number")
                                    to_account_user_id = jObjectto_account.getString("user_id")


                                }
                                142 -> {

                                    beneficiary_name = jObjectdetails.getString("beneficiary_name")
                                    beneficiary_account_number = jObjectdetails.getString("beneficiary_account_number")
                                    beneficiary_bank_name = jObjectdetails.getString("beneficiary_bank_name")
                                    from_account_number = jObjectfrom_account.getString("account_number")
                                    from_account_user_id = jObjectfrom_account.getString("user_id")
                                    // Read from the row itself, the same place that success reads
                                    // it from attributes.
                                    withdrawal_amount = jObjectdata.getString("withdrawal_amount")
                                }

                                201 -> {


                                    full_name = jObjectdetails.getString("full_name")
                                    upay_id = jObjectdetails.getString("uchat_id")
                                    from_account_number = jObjectfrom_account.getString("account_number")
                                    from_account_user_id = jObjectfrom_account.getString("user_id")
                                    to_account_number = jObjectto_account.getString("account_number")
                                    to_account_user_id = jObjectto_account.getString("user_id")

                                }

                                202 -> {
                                    bank_name = jObjectdetails.optString("bank_name")
                                    to_account_number = jObjectto_account.getString("account_number")
                                    to_account_user_id = jObjectto_account.getString("user_id")
                                }

                                203 -> {

                                    order_number = jObjectdetails.getString("order_number")
                                    account_number = jObjectdetails.getString("account_number")
                                    bill_number = jObjectdetails.getString("bill_number")
                                    phone_number = jObjectdetails.getString("phone_number")
                                    agency = jObjectdetails.getString("agency")
                                    from_account_number = jObjectfrom_account.getString("account_number")
                                    from_account_user_id = jObjectfrom_account.getString("user_id")

                                }

                                204 -> {

                                    order_number = jObjectdetails.getString("order_number")
                                    phone_number = jObjectdetails.getString("phone_number")
                                    agency = jObjectdetails.getString("agency")
                                    from_account_number = jObjectfrom_account.getString("account_number")
                                    from_account_user_id = jObjectfrom_account.getString("user_id")

                                }

                                205 -> {
                                    // optString here, so a missing merchant_name gives "" instead
                                    // of aborting, unlike the daily parser.
                                    merchant_name = jObjectdetails.optString("merchant_name")
                                    upay_id = jObjectdetails.optString("uchat_id")
                                    from_account_number = jObjectfrom_account.getString("account_number")
                                    from_account_user_id = jObjectfrom_account.getString("user_id")

                                }
                                244 -> {
                                    description = jObjectdetails.getString("event_name")
                                }
                                260 -> {
                                    // Example: event_name "Gala" with reference_number "R1" gives
                                    // "Gala\nReference ID: R1".
                                    description = jObjectdetails.getString("event_name") + "\nReference ID: " + jObjectdata.getString(
                                            "reference_number")

                                }
                            }

                            bulletinsModelMonth.id = id
                            bulletinsModelMonth.datetime = datetime
                            bulletinsModelMonth.reference_number = reference_number
                            bulletinsModelMonth.trans_type = trans_type
                            bulletinsModelMonth.trans_group_id = trans_group_id
                            bulletinsModelMonth.trans_group_type = trans_group
                            bulletinsModelMonth.from_account_number = from_account_number
                            bulletinsModelMonth.from_account_user_id = from_account_user_id
                            bulletinsModelMonth.to_account_number = to_account_number
                            bulletinsModelMonth.to_account_user_id = to_account_user_id
                            bulletinsModelMonth.credit_or_debit_amount = credit_or_debit
                            bulletinsModelMonth.charges = charges
                            bulletinsModelMonth.description = description
                            bulletinsModelMonth.reference = reference
                            bulletinsModelMonth.remark = remark
                            bulletinsModelMonth.status_id = status_id
                            bulletinsModelMonth.status = status
                            bulletinsModelMonth.upay_id = upay_id
                            bulletinsModelMonth.full_name = full_name
                            bulletinsModelMonth.bank_name = bank_name

                            bulletinsModelMonth.order_number = order_number
                            bulletinsModelMonth.account_number = account_number
                            bulletinsModelMonth.bill_number = bill_number
                            bulletinsModelMonth.phone_number = phone_number
                            bulletinsModelMonth.agency = agency
                            bulletinsModelMonth.merchant_name = merchant_name

                            bulletinsModelMonth.beneficiary_name = beneficiary_name
                            bulletinsModelMonth.beneficiary_account_number = beneficiary_account_number
                            bulletinsModelMonth.beneficiary_bank_name = beneficiary_bank_name
                            bulletinsModelMonth.withdrawal_amount = withdrawal_amount

                            bulletinsModelMonth.account_holder = account_holder

                            historyArray.add(bulletinsModelMonth)
                        }
                    }

                    // Rows stay in their order within data, and each month keeps the position it
                    // had in the reply.
                    bulletinsModel.dailyHistoryModels = historyArray
                    bulletinsModel.date = month_name

                    historyList.add(bulletinsModel)
                }


            }

            // Called once with every month, or not at all if any part of the parse threw.
            onResponseCompletedForMonth.onResponseForMonthly(historyList)


        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Shows a dialog that cannot be cancelled and has one button that only closes it. Both
     * AsyncTasks show it for empty replies, while the Rx paths use Utility's nointernetConnection
     * instead.
     */
    protected fun nointernetConnection() {

        AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle("UPay")
                .setMessage(mActivity.resources.getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay") { dialog, id ->
                }.show()

    }



}
