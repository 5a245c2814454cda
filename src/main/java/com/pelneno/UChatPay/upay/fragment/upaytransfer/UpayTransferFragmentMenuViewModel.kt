/*
 * Runs a two-stage money transfer. A details request builds a body from BaseActivity's shared
 * static transfer state and the selected RadioButton. A confirm request sends a similar body. Each
 * public call first stores the activity, radio id and callback in fields, because the main-thread
 * response handlers read them later. Responses are JSON strings whose "error" value decides the
 * route: the details stage ends in the callback or an alert, and the confirm stage ends in a
 * dialog or a swap back to UpayTransferFragmentView. Two inner AsyncTasks do the same two posts
 * through RestClient and pass their result through the getResult field.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Button
import android.widget.RadioButton

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.upaytransfer.model.TransferAmountRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.SimpleDateFormat
import java.util.Calendar

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * A plain class with no supertype, so its fields live only as long as the caller keeps the
 * instance.
 */
class UpayTransferFragmentMenuViewModel {

    /**
     * lateinit, so calling checkResponse, success, failed or the tasks before either call method
     * has set it throws UninitializedPropertyAccessException; it supplies views, resources and
     * dialog context.
     */
    lateinit var mActivity: Activity
    lateinit var btnConfirm: Button
    /**
     * Created in transferDetailsAsyntask.onPreExecute and dismissed in its onPostExecute.
     */
    private var transferDetailsProgress: ProgressDialog? = null
    /**
     * Written by doInBackground on a worker thread and read by onPostExecute on the main thread;
     * reading it before any task has written it throws, since it is lateinit.
     */
    lateinit var getResult: String
    /**
     * Normally the view id of the checked RadioButton; the confirm paths, failed and
     * successConfirm treat the value 1111 as a case that skips the view lookup and counts as
     * transfer_by "1".
     */
    var radioId: Int = 0
    /**
     * Created in transferDetailsConfirmAsyntask.onPreExecute and dismissed in its onPostExecute.
     */
    lateinit var transferTACProgress: ProgressDialog

    /**
     * Only success invokes it, always with true; failures show dialogs and never call it.
     */
    lateinit var onResponseCompleted: OnResponseCompleted;

    /**
     * First stage of the transfer. The fields set here must be ready before subscribe, because
     * checkResponse and success read them later on the main thread.
     */
    public fun callTransferDetailsAPI(
        activity: Activity,
        radioId: Int,
        onResponseCompleted: OnResponseCompleted
    ) {
        this.mActivity = activity
        this.radioId = radioId
        this.onResponseCompleted = onResponseCompleted
        // radioId must name a RadioButton in mActivity's current layout, since its label is read
        // below outside any try block.
        val selectedRadioButtonRefferal = mActivity.findViewById<RadioButton>(radioId)

        var body = TransferAmountRequestModel()
        body.sk = (BaseActivity.getSK("transfer"))
        // Strips thousands separators, so "1,250.00" is sent as "1250.00".
        body.ta = (BaseActivity.transferAmount.replace(",", ""))
        // Matching the label against the uchat_id string gives transfer_by "1" with upay_id; any
        // other label gives "2" with a contact number made by prefixing countrycode, e.g. "60" +
        // "123456789" -> "60123456789".
        if (selectedRadioButtonRefferal.text.equals(mActivity.resources.getString(R.string.uchat_id))) {
            body.transfer_by = ("1")
            body.upay_id = (BaseActivity.transferUpayID)
        } else {
            body.transfer_by = ("2")
            body.contact_number = (BaseActivity.countrycode + BaseActivity.transferUpayID)
        }
        body.trf = (BaseActivity.transferRef)
        body.coming_from = (BaseActivity.coming_from)
        body.greetings = (BaseActivity.greetings)

        // This try covers only building and subscribing; network results and failures arrive later
        // in the observer callbacks.
        try {
            // Shown here and cancelled in both onCompleted and onError, whichever ends the stream.
            AppProgressBar.getInstance().showProgress(mActivity)
            val apiService =
                ApiClient.getApiClient().create(ApiInterface::class.java)
            apiService.callTransferDetailsAPI(
                "Bearer " + PrefManager.getPassaccessToken(),
                "application/json", body
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<ResponseBody> {

                    // Runs after onNext has buffered the body; a non-empty body goes to
                    // checkResponse, and an empty or absent one goes to the generic error dialog.
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                            checkResponse(productCategoryResponseModel?.toString()!!)
                        } else {
                            nointernetConnection()
                        }
                    }

                    // Only an HttpException carries a server body, e.g. a 422 JSON error, and that
                    // body goes through the same parser as a success. Any other throwable, such as
                    // a timeout, fails the cast, so checkResponse("") shows the no-internet
                    // message.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            var res = e as HttpException
                            var errorResponse = res.response().errorBody()!!.string()
                            checkResponse(errorResponse)
                        } catch (e: Exception) {
                            checkResponse("")
                            e.printStackTrace()
                        }
                    }

                    // The buffer belongs to this anonymous observer, so each call has its own; it
                    // starts as "" so a stream that completes without onNext counts as empty.
                    var productCategoryResponseModel: String? = ""

                    override fun onNext(t: ResponseBody) {
                        // string() reads and closes the whole body, so it is taken once here and
                        // reused in onCompleted.
                        productCategoryResponseModel = t.string()

                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Routes a details response. "" shows the no-internet notice. An "error" equal to "" goes to
     * success. A non-empty error becomes an alert. Text that is not JSON, or has no "error" key,
     * also goes to success, which then shows the generic dialog if "data" is missing.
     */
    fun checkResponse(getString: String) {
        var message = ""
        if (getString.length == 0) {
            Utility.getInstance().nointernetConnection(mActivity)
            return
        } else {
            try {
                // getString throws when the key is absent, which sends control to the outer catch
                // and so to success.
                var errorJObj = JSONObject(getString).getString("error")

                if (errorJObj.isEmpty()) {
                    success(getString);
                } else {
                    var errorString = "";
                    try {
                        // The error value is itself JSON text holding "message"; if that parse
                        // fails, the empty catch leaves message as "" and failedAlert still gets
                        // the raw response.
                        errorString = JSONObject(errorJObj).getString("message");
                        try {
                            // Field errors: each key maps to an array of messages
                            val newobj = JSONObject(errorString)
                            // Joins every array item with blank lines, e.g. {"amount":["Too
                            // low"],"id":["Not found","Inactive"]} -> "Too low\n\nNot
                            // found\n\nInactive", ordered as keys() iterates.
                            val keys = newobj.keys()

                            while (keys.hasNext()) {
                                val currentKey = keys.next() as String
                                var currentDynamicValue = newobj.getString(currentKey)
                                val jsonArray = JSONArray(currentDynamicValue)
                                val len = jsonArray.length()
                                for (i in 0 until len) {
                                    var data = jsonArray.getString(i)

                                    if (message.isEmpty()) {
                                        message = "$message$data"
                                    } else {
                                        message = "$message\n\n$data"
                                    }
                                }
                            }

                        } catch (e: Exception) {
                            // A plain-text message, or any value that is not an array, lands here;
                            // the whole message, including items already joined, becomes
                            // errorString as is.
                            message = errorString
                        }
                    } catch (e: Exception) {
                    }
                    // Gets both the joined text and the full raw response.
                    BaseActivity.failedAlert(mActivity, message, getString)
                }
            } catch (e: Exception) {
                success(getString)
            }
        }


    }


    /**
     * Second stage. It uses the same field setup and body as the first, but sends transferAmount
     * unchanged and routes results through checkResponseConfirm.
     */
    fun callTransferDetailsConfirmAPI(
        activity: Activity,
        radioId: Int,
        onResponseCompleted: OnResponseCompleted
    ) {
        this.mActivity = activity
        this.radioId = radioId
        this.onResponseCompleted = onResponseCompleted
        var body = TransferAmountRequestModel()
        val c = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd")
        val formattedDate = df.format(c.time)

        body.sk = (BaseActivity.getSK("transfer"))
        body.ta = (BaseActivity.transferAmount)
        // With 1111 no RadioButton is read, and only transfer_by "1" is set, with neither upay_id
        // nor contact_number.
        if (radioId == 1111) {
            body.transfer_by = ("1")
        } else {
            val selectedRadioButtonReferal = mActivity.findViewById<RadioButton>(radioId)
            val selectedRadioText = BaseActivity.transferUpayID
            if (selectedRadioButtonReferal.text.equals(mActivity.resources.getString(R.string.uchat_id))) {
                body.transfer_by = ("1")
                body.upay_id = (BaseActivity.transferUpayID)
            } else {
                body.transfer_by = ("2")
                body.contact_number = (BaseActivity.countrycode + BaseActivity.transferUpayID)
            }
        }
        body.trf = (BaseActivity.transferRef)
        body.coming_from = (BaseActivity.coming_from)
        body.greetings = (BaseActivity.greetings)


        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val apiService =
                ApiClient.getApiClient().create(ApiInterface::class.java)
            apiService.callTransferDetailsConfirmAPI(
                "Bearer " + PrefManager.getPassaccessToken(),
                "application/json", body
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {

                    // Same completion rule as the details observer, but it feeds
                    // checkResponseConfirm.
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                            checkResponseConfirm(productCategoryResponseModel?.toString()!!)
                        } else {
                            nointernetConnection()
                        }
                    }

                    // HTTP error bodies are parsed like successes; other throwables become "",
                    // which shows the no-internet notice.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            var res = e as HttpException
                            var errorResponse = res.response().errorBody()!!.string()
                            checkResponseConfirm(errorResponse)
                        } catch (e: Exception) {
                            checkResponseConfirm("")
                            e.printStackTrace()
                        }
                    }

                    var productCategoryResponseModel: String? = ""

                    override fun onNext(t: ResponseBody) {
                        productCategoryResponseModel = t.string()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Same parsing as checkResponse, with two differences: errors go to failed, whose dialog
     * navigates back, and a response without a usable "error" key succeeds only when it has a
     * top-level "data" object.
     */
    fun checkResponseConfirm(getString: String) {
        var message = ""
        if (getString.length == 0) {
            Utility.getInstance().nointernetConnection(mActivity)
            return
        } else {
            try {
                var errorJObj = JSONObject(getString).getString("error")

                if (errorJObj.isEmpty()) {
                    successConfirm(getString);
                } else {
                    var errorString = "";
                    try {
                        errorString = JSONObject(errorJObj).getString("message");
                        try {
                            val newobj = JSONObject(errorString)
                            val keys = newobj.keys()

                            while (keys.hasNext()) {
                                val currentKey = keys.next() as String
                                var currentDynamicValue = newobj.getString(currentKey)
                                val jsonArray = JSONArray(currentDynamicValue)
                                val len = jsonArray.length()
                                for (i in 0 until len) {
                                    var data = jsonArray.getString(i)

                                    if (message.isEmpty()) {
                                        message = "$message$data"
                                    } else {
                                        message = "$message\n\n$data"
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            message = errorString
                        }
                    } catch (e: Exception) {
                    }
                    AppProgressBar.getInstance().cancelProgress()
                    failed(message)
                }
            } catch (e: Exception) {
                // E.g. {"data":{...}} with no "error" key goes to successConfirm, while an HTML
                // page goes to failed(""), which shows the connection-problem text.
                if (hasTransferData(getString)) {
                    successConfirm(getString)
                } else {
                    failed("")
                }
            }
        }

    }

    /**
     * True only when the text parses as an object whose "data" is itself an object; optJSONObject
     * gives null for a string, an array or a missing key.
     */
    private fun hasTransferData(response: String): Boolean {
        return try {
            JSONObject(response).optJSONObject("data") != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Posts the details fields as parameters through RestClient to the newl1 path. Its
     * onPostExecute repeats the checkResponse logic with its own progress dialog.
     */
    private inner class transferDetailsAsyntask : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String?): String {

            val selectedRadioButtonRefferal = mActivity.findViewById<RadioButton>(radioId)

            val request = RestClient(BaseActivity.getMainURL() + "/api/transfer/newl1")


            request.AddHeader(
                "Authorization", "Bearer " + PrefManager.getPassaccessToken()

            )
            request.AddHeader("Accept", "application/json")
            request.AddParam("sk", BaseActivity.getSK("transfer"))
            request.AddParam("ta", BaseActivity.transferAmount.replace(",", ""))
            if (selectedRadioButtonRefferal.text.equals(mActivity.resources.getString(R.string.uchat_id))) {
                request.AddParam("transfer_by", "1")
                request.AddParam("upay_id", BaseActivity.transferUpayID)
            } else {
                request.AddParam("transfer_by", "2")
                request.AddParam("contact_number", BaseActivity.countrycode + BaseActivity.transferUpayID)
            }
            request.AddParam("trf", BaseActivity.transferRef)


            try {
                // A failure here is only logged, so getResponse is still read below and whatever
                // it holds decides the outcome.
                request.Execute1(RestClient.RequestMethod.POST)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = request.getResponse()

            // The result travels through the getResult field rather than this return value.
            return ""
        }

        override fun onPreExecute() {
            // Built on the main thread before the background work; it is not cancelable, so the
            // user cannot dismiss it while the request runs.
            transferDetailsProgress = ProgressDialog(mActivity)
            transferDetailsProgress!!.setTitle("Transfer Details")
            transferDetailsProgress!!.setMessage("Please wait..")
            transferDetailsProgress!!.show()
            transferDetailsProgress!!.setCancelable(false)
            transferDetailsProgress!!.setCanceledOnTouchOutside(false)
            super.onPreExecute()
        }

        override fun onPostExecute(result: String) {
            var message = ""
            // Dismissed before parsing so that any alert opened below is not shown beneath it.
            transferDetailsProgress!!.dismiss()
            // An empty response shows this class's generic dialog rather than Utility's
            // no-internet notice.
            if (getResult != null && getResult.length != 0) {
                try {
                    var errorJObj = JSONObject(getResult).getString("error")

                    if (errorJObj.isEmpty()) {
                        success(getResult);
                    } else {
                        var errorString = "";
                        try {
                            errorString = JSONObject(errorJObj).getString("message");
                            try {
                                val newobj = JSONObject(errorString)
                                val keys = newobj.keys()

                                while (keys.hasNext()) {
                                    val currentKey = keys.next() as String
                                    var currentDynamicValue = newobj.getString(currentKey)
                                    val jsonArray = JSONArray(currentDynamicValue)
                                    val len = jsonArray.length()
                                    for (i in 0 until len) {
                                        var data = jsonArray.getString(i)

                                        if (message.isEmpty()) {
                                            message = "$message$data"
                                        } else {
                                            message = "$message\n\n$data"
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                message = errorString
                            }
                        } catch (e: Exception) {
                        }
                        BaseActivity.failedAlert(mActivity, message, getResult)
                    }
                } catch (e: Exception) {
                    // As in checkResponse, text that is not JSON or has no "error" key is handed
                    // to success.
                    success(getResult)
                }
            } else {
                nointernetConnection()
            }

            super.onPostExecute(result)
        }
    }

    /**
     * Expects {"data":{"recipient_acc_name":...}}. "data" is read as a string and parsed again,
     * which works because getString returns the nested object's JSON text. Any missing key shows
     * the generic dialog, and the callback is not called.
     */
    protected fun success(getString: String) {


        try {
            var data = JSONObject(getString).getString("data")
            val recipienttname = JSONObject(data).getString("recipient_acc_name")
            BaseActivity.recipienttname = recipienttname
            // transferToName is overwritten only while openTransfer is set; recipienttname always
            // is.
            if (BaseActivity.openTransfer) {
                BaseActivity.transferToName = recipienttname
            }
            // Clears the "FAILED"/"SUCCESS" marker that failed and successConfirm set.
            BaseActivity.checkTransfer = ""
            onResponseCompleted.onResponseValid(true)
        } catch (e: Exception) {
            e.printStackTrace()
            nointernetConnection()
        }
    }

    /**
     * Shows a non-cancelable alert. Its BACK button marks the transfer "FAILED" and reopens
     * UpayTransferFragmentView with KEY_U_TRANSFER chosen by the same rule as transfer_by.
     */
    protected fun failed(getString: String) {
        var message = getString
        if (getString.isEmpty() || getString.equals("", true)) {
            // An empty message is replaced by the connection-problem string, e.g. failed("") from
            // the confirm parsers.
            message = mActivity.resources.getString(R.string.connection_problem_try_again_later)
        }
        AlertDialog.Builder(mActivity).setCancelable(false)
            .setTitle("Zapp")
            .setMessage(message)
            .setPositiveButton("BACK") { p0, p1 ->


                BaseActivity.checkTransfer = "FAILED"
                // Requires mActivity to be a PostMainActivity; any other activity throws
                // ClassCastException inside the click handler.
                val transaction = (mActivity as PostMainActivity).supportFragmentManager.beginTransaction()
                val mFragment = UpayTransferFragmentView()
                val b = Bundle()
                // The id 1111 and the uchat_id label both give "1"; every other label gives "2".
                if (radioId == 1111) {
                    b.putString(AppConstants.KEY_U_TRANSFER, "1")
                } else {
                    val selectedRadioButtonReferal = mActivity.findViewById<RadioButton>(radioId)
                    if (selectedRadioButtonReferal.text.equals(mActivity.resources.getString(R.string.uchat_id))) {
                        b.putString(AppConstants.KEY_U_TRANSFER, "1")
                    } else {
                        b.putString(AppConstants.KEY_U_TRANSFER, "2")
                    }
                }
                mFragment.arguments = b
                transaction!!.replace(R.id.container, mFragment, "UPayTransfer")
                // Adding to the back stack lets Back return to the fragment shown before the swap.
                transaction.addToBackStack(null)
                transaction.commit()
            }


            .show()
    }

    /**
     * Posts the confirm fields to the newl2 path. Its onPostExecute mirrors checkResponseConfirm,
     * including the "data" object check for responses without an "error" key.
     */
    private inner class transferDetailsConfirmAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            transferTACProgress = ProgressDialog(mActivity)
            transferTACProgress.setTitle("Transfer Fund")
            transferTACProgress.setMessage("Please wait..")
            transferTACProgress.show()
            transferTACProgress.setCancelable(false)
            transferTACProgress.setCanceledOnTouchOutside(false)
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String?): String {

            val request = RestClient(BaseActivity.getMainURL() + "/api/transfer/newl2")

            request.AddHeader(
                "Authorization", "Bearer " + PrefManager.getPassaccessToken()

            )
            request.AddHeader("Accept", "application/json")


            val c = Calendar.getInstance()
            val df = SimpleDateFormat("yyyy-MM-dd")
            val formattedDate = df.format(c.time)
            request.AddParam("sk", BaseActivity.getSK("transfer"))
            request.AddParam("ta", BaseActivity.transferAmount)
            if (radioId == 1111) {
                request.AddParam("transfer_by", "1")
            } else {
                val selectedRadioButtonReferal = mActivity.findViewById<RadioButton>(radioId)
                val selectedRadioText = BaseActivity.transferUpayID
                if (selectedRadioButtonReferal.text.equals(mActivity.resources.getString(R.string.upay_id))) {
                    request.AddParam("transfer_by", "1")
                    request.AddParam("upay_id", BaseActivity.transferUpayID)
                } else {
                    request.AddParam("transfer_by", "2")
                    request.AddParam("contact_number", BaseActivity.countrycode + BaseActivity.transferUpayID)
                }
            }
            request.AddParam("trf", BaseActivity.transferRef)

            try {

                request.Execute1(RestClient.RequestMethod.POST)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = request.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            var message = ""
            // Dismissed before any result dialog or fragment swap below.
            transferTACProgress.dismiss()

            if (getResult != null && getResult.length != 0) {
                try {
                    var errorJObj = JSONObject(getResult).getString("error")

                    if (errorJObj.isEmpty()) {
                        successConfirm(getResult);
                    } else {
                        var errorString = "";
                        try {
                            errorString = JSONObject(errorJObj).getString("message");
                            try {
                                val newobj = JSONObject(errorString)
                                val keys = newobj.keys()

                                while (keys.hasNext()) {
                                    val currentKey = keys.next() as String
                                    var currentDynamicValue = newobj.getString(currentKey)
                                    val jsonArray = JSONArray(currentDynamicValue)
                                    val len = jsonArray.length()
                                    for (i in 0 until len) {
                                        var data = jsonArray.getString(i)

                                        if (message.isEmpty()) {
                                            message = "$message$data"
                                        } else {
                                            message = "$message\n\n$data"
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                message = errorString
                            }
                        } catch (e: Exception) {
                        }
                        failed(message)
                    }
                } catch (e: Exception) {
                    // Same fallback as checkResponseConfirm: success only when a "data" object
                    // exists.
                    if (hasTransferData(getResult)) {
                        successConfirm(getResult)
                    } else {
                        failed("")
                    }
                }
            } else {
                nointernetConnection()
            }

            super.onPostExecute(result)
        }
    }

    /**
     * Stores the raw JSON and the "SUCCESS" marker, and swaps in UpayTransferFragmentView before
     * reading the response. The outer empty catch means a malformed response still leaves the swap
     * and the marker in place.
     */
    protected fun successConfirm(getString: String) {
        try {
            BaseActivity.transferDoneJSON = getString
            BaseActivity.checkTransfer = "SUCCESS"
            val transaction = (mActivity as PostMainActivity).supportFragmentManager.beginTransaction()
            val mFragment = UpayTransferFragmentView()
            val b = Bundle()

            if (radioId == 1111) {
                b.putString(AppConstants.KEY_U_TRANSFER, "1")
            } else {
                val selectedRadioButtonReferal =
                    mActivity.findViewById<RadioButton>(radioId)
                val selectedRadioText = selectedRadioButtonReferal.text
                if (selectedRadioText.equals(mActivity.resources.getString(R.string.uchat_id))) {
                    b.putString(AppConstants.KEY_U_TRANSFER, "1")
                } else {
                    b.putString(AppConstants.KEY_U_TRANSFER, "2")
                }
            }
            mFragment.arguments = b
            transaction.replace(R.id.container, mFragment, "UPayTransfer")
            transaction.addToBackStack(null)
            // commit() only schedules the swap on the main thread, so the values assigned below in
            // this same main-thread call are set before the new fragment is created.
            transaction.commit()


            // Expected shape:
            // {"data":{"attributes":{"transaction_id":..,"event":{"is_stamp":{"active":..,"pop_up":..},"is_pow":..},"special_merchant":..,"promotion_period":true}}}.
            val RESULT = JSONObject(BaseActivity.transferDoneJSON)

            val DATAOBJ = RESULT.getJSONObject("data")
            val attriObj = DATAOBJ.getJSONObject("attributes")
            // Missing data, attributes or transaction_id ends the method here through the outer
            // catch, so none of the optional fields below are read.
            BaseActivity.transactionID = attriObj.getString("transaction_id")
            // The optional event fields are read one after another; if is_stamp is missing, is_pow
            // is not read either, but transactionID stays set.
            try {
                val eventObj = attriObj.getJSONObject("event")
                val isStampOBJ = eventObj.getJSONObject("is_stamp")
                BaseActivity.spendAndWinTransferStatus = isStampOBJ.getString("active")
                BaseActivity.checkStampStatus = isStampOBJ.getString("pop_up")
                BaseActivity.checkPowStatus = eventObj.getString("is_pow")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                BaseActivity.specialMerchantStatus = attriObj.getString("special_merchant")
                // getBoolean accepts true/false or the strings "true"/"false" and throws
                // otherwise; special_merchant, assigned first, is kept either way.
                BaseActivity.promotionalStatus = attriObj.getBoolean("promotion_period")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the something_wrong message, not a connectivity check; its Okay button only closes the
     * dialog.
     */
    protected fun nointernetConnection() {
        AlertDialog.Builder(mActivity).setCancelable(false)
            .setTitle(mActivity.resources.getString(R.string.uchatpay))
            .setMessage(mActivity.resources.getString(R.string.something_wrong_try_again_later))
            .setPositiveButton(
                "Okay"
            ) { arg0, arg1 -> }
            .show()
    }

    /**
     * Called by success once the recipient name has been stored in BaseActivity.
     */
    public interface OnResponseCompleted {
        fun onResponseValid(res: Boolean)

    }

}
