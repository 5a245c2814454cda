/*
 * Runs a three-step local bank transfer: it loads the bank list, submits transfer details for
 * checking, and confirms the transfer. Each step is an Rx call that buffers the response body in
 * onNext and parses it in onCompleted on the main thread. Results go into static fields on
 * BaseActivity (the bank lists, the intertransfer* details, transferDoneJSON and checkTransfer),
 * and success is reported through ServiceCallBack.onRequestComplete with the caller's serviceAPI
 * code. Every response goes through the same "error" parse: an empty "error" string means success,
 * and otherwise the text of its "message" is shown in an alert. callTransferDetailsAPI should run
 * before callLocalBankTransferConfirmAPI, because it records the bankID that the confirm request
 * sends. The two AsyncTask inner classes repeat the details and confirm steps through RestClient.
 */
package com.pelneno.UChatPay.upay.fragment.localbanktransfer

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.AsyncTask

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.localbanktransfer.model.TransferBankAmountRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Holds per-request state in mutable fields. Each public call* method overwrites the activity,
 * callback and code, so the parsing helpers always act for the most recent call.
 */
class LocalBankTransferFragmentViewModel {


    /**
     * Assigned by every call* method before any helper reads it. Calling checkBankResponse,
     * checkResponse or failed directly before that throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Passed back unchanged to onRequestComplete so the caller can tell which request finished.
     */
    private var serviceAPI: Int = 0
    lateinit var interbankDetailsProgress: ProgressDialog
    lateinit var interbankTransferTACProgress: ProgressDialog
    /**
     * Written by the AsyncTask doInBackground methods and read in their onPostExecute; it carries
     * the response between threads because doInBackground returns only "".
     */
    lateinit var getResult: String
    /**
     * Set only by callTransferDetailsAPI. The confirm request and both AsyncTasks reuse it, so
     * without that earlier call they send the empty default.
     */
    private var bankID = ""

    /**
     * Fetches every bank and fills the BaseActivity bank lists through checkBankResponse and
     * success2. The progress bar shown here is cancelled in onCompleted or onError.
     */
    fun callBankDetailsAPI(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {


        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        AppProgressBar.getInstance().showProgress(mActivity)

        val apiService = ApiClient.getApiClient().create(ApiInterface::class.java) as ApiInterface

        // This overload takes the full URL explicitly. The network work runs on the io scheduler
        // and the callbacks run on the main thread, so the observer can show dialogs directly.
        apiService.callInterbankDetailsAPI(AppConfig.PRODUCTION_URL + "/api/bank/all", "Bearer " + PrefManager.getPassaccessToken(), "application/json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Keeps the body text between onNext and onCompleted. If onNext never runs, it
                    // stays "", and onCompleted shows the no-connection message instead of
                    // parsing.
                    var productCategoryResponseModel: String = ""
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                            checkBankResponse(productCategoryResponseModel)
                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    // An HTTP error status still carries a JSON body, and it is parsed like a
                    // normal response. A non-HTTP failure makes the cast throw, which leads to
                    // checkBankResponse("") and so to the no-connection message.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            val getString = (e as HttpException).response().errorBody()!!.string()
                            checkBankResponse(getString)
                        } catch (ex: Exception) {
                            checkBankResponse("")
                            ex.printStackTrace()
                        }

                    }

                    // Reads the whole body into a String at once; the ResponseBody can be read
                    // only once.
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        this.productCategoryResponseModel = productCategoryResponseModel.string()
                    }
                })
    }

    /**
     * Sorts a bank-list response into success or failure. For example, {"error":"","data":[…]}
     * goes to success2, a non-empty "error" produces an alert, and a body with no "error" key also
     * goes to success2 through the outer catch.
     */
    fun checkBankResponse(getString: String) {
        var allError = ""
        // An empty body, including the "" passed from onError when the failure was not HTTP, is
        // reported as a connection problem.
        if (getString.length == 0) {
            Utility.getInstance().nointernetConnection(mActivity)
            return
        }
        try {
            // getString throws if the body is not JSON or has no "error" key, and the outer catch
            // then treats the body as a success.
            var error = JSONObject(getString).getString("error")

            if (error.length == 0) {
                success2(getString)

            } else {
                try {
                    // If "error" is not a JSON object with a "message", the alert shows the
                    // "error" text itself.
                    error = JSONObject(error).getString("message")

                    // the message is either an object of per-field error arrays or plain text
                    try {
                        // Example: the message {"itran":["Required"],"ita":["Too low"]} becomes
                        // "Required\n\nToo low", joined in the order keys() returns the keys.
                        val jSONObject = JSONObject(error)
                        val keys = jSONObject.keys()
                        while (keys.hasNext()) {
                            val n = jSONObject.getString(keys.next().toString())
                            // If any value is not a JSON array, this throws, and the catch below
                            // replaces any messages joined so far with the raw message text.
                            val jSONArray = JSONArray(n)
                            val jlen = jSONArray.length()
                            for (i in 0..jlen - 1) {
                                val errormessage = jSONArray.getString(i)
                                if (allError.length == 0) {
                                    allError += errormessage
                                } else {
                                    allError = allError + "\n\n" + errormessage
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        allError = error
                    }
                } catch (ex: Exception) {
                    allError = error
                }
                AppProgressBar.getInstance().cancelProgress()
                // failedAlert receives both the readable message and the raw body.
                BaseActivity.failedAlert(mActivity, allError, getString)
            }
        } catch (ex: Exception) {
            // Also reached if failedAlert itself throws, in which case success2 runs on an error
            // body.
            success2(getString)
        }
    }

    /**
     * Rebuilds the three static bank lists so they stay index-aligned: BankID[i], BankName[i] and
     * BankImage[i] describe the same bank. If any item lacks a key, the loop stops, the lists stay
     * partly filled, and a generic alert replaces the callback.
     */
    protected fun success2(response: String) {
        try {
            BaseActivity.BankName = ArrayList<String>()
            BaseActivity.BankImage = ArrayList<String>()
            BaseActivity.BankID = ArrayList<String>()
            // "data" is read as text and then parsed again; getString on an array value returns
            // that array's JSON text.
            var jsonArray = JSONObject(response).getString("data")
            val jsonArrayInLevel = JSONArray(jsonArray)

            val len = jsonArrayInLevel.length()
            for (i in 0..len - 1) {
                val itemObject = JSONObject(jsonArrayInLevel[i].toString())
                BaseActivity.BankID.add(itemObject.getString("id"))
                BaseActivity.BankName.add(itemObject.getString("name"))
                BaseActivity.BankImage.add(itemObject.getString("image"))
            }
            var getString = mActivity.resources.getString(R.string.success)
            serviceCallBack.onRequestComplete(getString, serviceAPI)
        } catch (ex: Exception) {
            BaseActivity.failedAlert(mActivity, "Something wrong, please report to UPay support team.", "")
        }
    }


    /**
     * Submits the transfer form held in BaseActivity's static fields for checking. On success,
     * `success` overwrites those fields with the values the server returns.
     */
    fun callTransferDetailsAPI(activity: Activity, bankID: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {


        mActivity = activity
        this.bankID = bankID
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val interbankDetails = TransferBankAmountRequestModel()

        interbankDetails.sk = BaseActivity.getSK("transinter")
        // Strips thousands separators before sending; for example, "1,250.00" becomes "1250.00".
        interbankDetails.ita = BaseActivity.intertransferAmount.replace(",", "")
        interbankDetails.itbn = bankID
        interbankDetails.itrahn = BaseActivity.intertransferAccName
        interbankDetails.itran = BaseActivity.intertransferAccNumber
        interbankDetails.itrf = BaseActivity.intertransferRef

        // This try covers only building and subscribing the request; failures during the request
        // arrive in onError instead.
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java) as ApiInterface


            // This overload sends the request model as the body and does not take a URL, unlike
            // the bank-list call.
            apiService.callInterbankDetailsAPI("Bearer " + PrefManager.getPassaccessToken(), "application/json", interbankDetails)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        var productCategoryResponseModel: String = ""
                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                                try {
                                    // Uses the same "error"/"message" classification as
                                    // checkBankResponse, written inline, but a success goes to
                                    // `success`.
                                    var error = JSONObject(productCategoryResponseModel).getString("error")

                                    if (error.length == 0) {
                                        success(productCategoryResponseModel)

                                    } else {
                                        var allError = ""
                                        try {
                                            error = JSONObject(error).getString("message")

                                            try {
                                                val jSONObject = JSONObject(error)
                                                val keys = jSONObject.keys()
                                                while (keys.hasNext()) {
                                                    val n = jSONObject.getString(keys.next().toString())
                                                    val jSONArray = JSONArray(n)
                                                    val jlen = jSONArray.length()
                                                    for (i in 0..jlen - 1) {
                                                        val errormessage = jSONArray.getString(i)
                                                        if (allError.length == 0) {
                                                            allError += errormessage
                                                        } else {
                                                            allError = allError + "\n\n" + errormessage
                                                        }
                                                    }
                                                }
                                            } catch (ex: Exception) {
                                                allError = error
                                            }
                                        } catch (ex: Exception) {
                                            allError = error
                                        }
                                        AppProgressBar.getInstance().cancelProgress()
                                        BaseActivity.failedAlert(mActivity, allError, productCategoryResponseModel)
                                    }
                                } catch (ex: Exception) {
                                    // A body with no "error" key, or one that is not JSON, is
                                    // treated as a success. `success` then shows the generic alert
                                    // if "data" is missing.
                                    success(productCategoryResponseModel)
                                }
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        // Unlike the bank-list call, HTTP error bodies go to
                        // Utility.onErrorResponse rather than to the local parse, and a non-HTTP
                        // failure passes "" to it.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                val getString = (e as HttpException).response().errorBody()!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, getString)
                            } catch (ex: Exception) {
                                Utility.getInstance().onErrorResponse(mActivity, "")
                                ex.printStackTrace()
                            }

                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            this.productCategoryResponseModel = productCategoryResponseModel.string()
                        }
                    })

        } catch (ex: Exception) {

            ex.printStackTrace()

        }
    }


    /**
     * Confirms the transfer. The outcome lands in BaseActivity.checkTransfer: success1 sets
     * "SUCCESS", and the failure dialog sets "FAILED" when the user dismisses it.
     */
    fun callLocalBankTransferConfirmAPI(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {


        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI


        val c = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val formattedDate = dateFormat.format(c.time)

        val interbankDetails = TransferBankAmountRequestModel()

        interbankDetails.sk = BaseActivity.getSK("transinter")
        // Sent as stored. After a successful details step, this holds the server's "amount" value
        // rather than the typed input.
        interbankDetails.ita = BaseActivity.intertransferAmount
        // This is the bankID recorded by callTransferDetailsAPI, not a parameter of this method.
        interbankDetails.itbn = bankID
        interbankDetails.itrahn = BaseActivity.intertransferAccName
        interbankDetails.itran = BaseActivity.intertransferAccNumber
        interbankDetails.itrf = BaseActivity.intertransferRef


        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java) as ApiInterface


            apiService.callInterbankDetailsConfirmAPI("Bearer " + PrefManager.getPassaccessToken(), "application/json", interbankDetails)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        var productCategoryResponseModel: String = ""
                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {


                                checkResponse(productCategoryResponseModel)
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        // An HTTP error body with a non-empty "error" goes through checkResponse.
                        // A body whose "error" is empty or missing gets the generic connection
                        // dialog through failed(""). A non-HTTP failure or an unparseable body
                        // leads to checkResponse(""), which shows the no-connection message.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                val getString = (e as HttpException).response().errorBody()!!.string()
                                // optString returns "" for a missing key instead of throwing, so a
                                // missing "error" takes the failed("") branch.
                                val error = JSONObject(getString).optString("error")
                                if (error.length != 0) {
                                    checkResponse(getString)
                                } else {
                                    failed("")
                                }
                            } catch (ex: Exception) {
                                checkResponse("")
                            }

                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            this.productCategoryResponseModel = productCategoryResponseModel.string()
                        }
                    })

        } catch (ex: Exception) {
            ex.printStackTrace()


        }


    }


    /**
     * Sorts a confirm response using the same rules as checkBankResponse. A success is stored by
     * success1, and a failure opens the dialog from failed rather than failedAlert.
     */
    fun checkResponse(getString: String) {
        var allError = ""
        if (getString.length == 0) {
            Utility.getInstance().nointernetConnection(mActivity)
            return
        }

        try {

            // A missing "error" key or a body that is not JSON lands in the catch below, so the
            // transfer is recorded as successful.
            var error = JSONObject(getString).getString("error")

            if (error.length == 0) {
                success1(getString)


            } else {
                try {
                    error = JSONObject(error).getString("message")

                    try {
                        val jSONObject = JSONObject(error)
                        val keys = jSONObject.keys()
                        while (keys.hasNext()) {
                            val n = jSONObject.getString(keys.next().toString())
                            val jSONArray = JSONArray(n)
                            val jlen = jSONArray.length()
                            for (i in 0..jlen - 1) {
                                val errormessage = jSONArray.getString(i)
                                if (allError.length == 0) {
                                    allError += errormessage
                                } else {
                                    allError = allError + "\n\n" + errormessage
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        allError = error
                    }
                } catch (ex: Exception) {
                    allError = error
                }
                AppProgressBar.getInstance().cancelProgress()
                failed(allError)
            }
        } catch (ex: Exception) {
            success1(getString)
        }

    }


    /**
     * Copies the fields of the server's "data" object into the static intertransfer* fields, which
     * the confirm step and the rest of the app read. Any missing key skips the callback and shows
     * the generic alert instead.
     */
    protected fun success(response: String) {
        try {
            var jsonArray = JSONObject(response).getString("data")
            val itemObject = JSONObject(jsonArray.toString())
            BaseActivity.intertransferAmount = itemObject.getString("amount")
            BaseActivity.intertransferBankName = itemObject.getString("interbank_bank")
            BaseActivity.intertransferAccName = itemObject.getString("recipient_acc_holder_name")
            BaseActivity.intertransferAccNumber = itemObject.getString("recipient_acc_num")
            BaseActivity.intertransferIDType = itemObject.getString("recipient_id_type_value")
            BaseActivity.intertransferIDNumber = itemObject.getString("recipient_id_value")
            BaseActivity.intertransferRef = itemObject.getString("reference")
            BaseActivity.intertransferDesc = itemObject.getString("remark")
            BaseActivity.intertransferEmail = itemObject.getString("recipient_email")

            // A JSON null is read by getString as the text "null". That text, or an empty value,
            // is shown as "-". For example, "remark": null becomes "-".
            if (BaseActivity.intertransferDesc.length == 0 || BaseActivity.intertransferDesc.equals("null", true)) {
                BaseActivity.intertransferDesc = "-"
            }
            if (BaseActivity.intertransferEmail.length == 0 || BaseActivity.intertransferEmail.equals("null", true)) {
                BaseActivity.intertransferEmail = "-"
            }
            var getString = mActivity.resources.getString(R.string.success)
            serviceCallBack.onRequestComplete(getString, serviceAPI)
        } catch (ex: Exception) {
            BaseActivity.failedAlert(mActivity, "Something wrong, please report to UPay support team.", "")
        }
    }

    /**
     * Stores the raw confirm response and sets "SUCCESS" before notifying the caller. If anything
     * here throws, the exception is dropped and the callback is not called.
     */
    protected fun success1(response: String) {
        try {

            BaseActivity.transferDoneJSON = response
            BaseActivity.checkTransfer = "SUCCESS"

            var getString = mActivity.resources.getString(R.string.success)

            serviceCallBack.onRequestComplete(getString, serviceAPI)
        } catch (ex: Exception) {

        }
    }

    /**
     * Shows a dialog that cannot be cancelled. An empty message is replaced with the localized
     * connection-problem text.
     */
    protected fun failed(message: String) {
        var alertMessage = message
        if (message.length == 0 || message.equals("", true)) {
            alertMessage = mActivity.resources.getString(R.string.connection_problem_try_again_later)
        }
        val build = AlertDialog.Builder(mActivity).setCancelable(false).setTitle("Zapp").setMessage(alertMessage)
                .setPositiveButton("BACK", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        dialog.dismiss()
                        // checkTransfer becomes "FAILED" only when BACK is pressed, not when the
                        // dialog first appears.
                        BaseActivity.checkTransfer = "FAILED"
                    }
                }).show()
    }

    /**
     * The details step again, using RestClient: it POSTs the same form fields as
     * callTransferDetailsAPI to getMainURL() + "/api/transinter/newl1". onPreExecute shows
     * progress, and onPostExecute parses the response.
     */
    private inner class interbankDetailsAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/transinter/newl1")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")

            client.AddParam("sk", BaseActivity.getSK("transinter"))
            client.AddParam("ita", BaseActivity.intertransferAmount.replace(",", ""))
            client.AddParam("itbn", bankID)
            client.AddParam("itrahn", BaseActivity.intertransferAccName)

            client.AddParam("itran", BaseActivity.intertransferAccNumber)
            client.AddParam("itrf", BaseActivity.intertransferRef)

            try {
                // A failure here is only printed; the response is still read from the client
                // afterwards.
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Assigned whether or not Execute1 threw, so onPostExecute parses whatever the client
            // holds.
            getResult = client.getResponse()

            return ""
        }

        override fun onPostExecute(result: String) {

            // Uses the same classification as callTransferDetailsAPI: an empty "error" or a
            // missing key goes to `success`, and otherwise the joined messages go to failedAlert.
            if (getResult != null && getResult.length != 0) {
                try {
                    var error = JSONObject(getResult).getString("error")

                    if (error.length == 0) {
                        success(getResult)


                    } else {
                        var allError = ""
                        try {
                            error = JSONObject(error).getString("message")

                            try {
                                val jSONObject = JSONObject(error)
                                val keys = jSONObject.keys()
                                while (keys.hasNext()) {
                                    val n = jSONObject.getString(keys.next().toString())
                                    val jSONArray = JSONArray(n)
                                    val jlen = jSONArray.length()
                                    for (i in 0..jlen - 1) {
                                        val errormessage = jSONArray.getString(i)
                                        if (allError.length == 0) {
                                            allError += errormessage
                                        } else {
                                            allError = allError + "\n\n" + errormessage
                                        }
                                    }
                                }
                            } catch (ex: Exception) {
                                allError = error
                            }
                        } catch (ex: Exception) {

                        }
                        BaseActivity.failedAlert(mActivity, allError, getResult)
                    }
                } catch (ex: Exception) {
                    success(getResult)
                }
                AppProgressBar.getInstance().cancelProgress()

                super.onPostExecute(result)
            } else {
                Utility.getInstance().nointernetConnection(mActivity)

            }
        }
    }

    /**
     * The confirm step again, using RestClient: it POSTs the stored fields to getMainURL() +
     * "/api/transinter/newl2", and the result goes to success1 or failed, as with
     * callLocalBankTransferConfirmAPI.
     */
    private inner class interbankTACAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/transinter/newl2")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")


            val c = Calendar.getInstance()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            val formattedDate = dateFormat.format(c.getTime())
            client.AddParam("sk", BaseActivity.getSK("transinter"))
            // Sent as stored, without removing commas, the same as the Rx confirm request.
            client.AddParam("ita", BaseActivity.intertransferAmount)
            client.AddParam("itbn", bankID)
            client.AddParam("itrahn", BaseActivity.intertransferAccName)

            client.AddParam("itran", BaseActivity.intertransferAccNumber)
            client.AddParam("itrf", BaseActivity.intertransferRef)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
                // getResult is updated only when Execute1 returns normally.
                getResult = client.getResponse()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Cancels progress before parsing, and then sorts the response the same way as
         * checkResponse.
         */
        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()
            if (getResult != null && getResult.length != 0) {
                try {
                    var error = JSONObject(getResult).getString("error")

                    if (error.length == 0) {
                        success1(getResult)


                    } else {
                        var allError = ""
                        try {
                            error = JSONObject(error).getString("message")

                            try {
                                val jSONObject = JSONObject(error)
                                val keys = jSONObject.keys()
                                while (keys.hasNext()) {
                                    val n = jSONObject.getString(keys.next().toString())
                                    val jSONArray = JSONArray(n)
                                    val jlen = jSONArray.length()
                                    for (i in 0..jlen - 1) {
                                        val errormessage = jSONArray.getString(i)
                                        if (allError.length == 0) {
                                            allError += errormessage
                                        } else {
                                            allError = allError + "\n\n" + errormessage
                                        }
                                    }
                                }
                            } catch (ex: Exception) {
                                allError = error
                            }
                        } catch (ex: Exception) {

                        }
                        failed(allError)
                    }
                } catch (ex: Exception) {
                    success1(getResult)
                }
                super.onPostExecute(result)
            } else {
                Utility.getInstance().nointernetConnection(mActivity)

            }
        }
    }
}
