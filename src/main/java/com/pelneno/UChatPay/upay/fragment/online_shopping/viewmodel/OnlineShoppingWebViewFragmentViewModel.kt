/*
 * Sends an online-shopping payment confirmation, built from a JSON string, to the merchant
 * transfer endpoint and turns the reply into either a success callback or an alert dialog.
 * callOnlineShoppingTransactionAPI stores the activity and listener, fills the request model, and
 * runs the call on an IO thread with results delivered on the main thread. Both the completion and
 * HTTP-error paths pass the body text to checkResponseMerchant, which routes to successConfirm or
 * failed. The lateinit mActivity and onResponseCompleted must be set, as
 * callOnlineShoppingTransactionAPI does, before the other methods run, or access throws
 * UninitializedPropertyAccessException.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping.viewmodel

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.widget.Button

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.TransferMerchantAmountRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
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

class OnlineShoppingWebViewFragmentViewModel {
    /**
     * Holds the raw JSON string from the most recent call; it is parsed again right away to fill
     * the request.
     */
    var ref = ""
    var radioId: Int = 0
    lateinit var progressDialog: ProgressDialog
    lateinit var getResult: String
    lateinit var btnConfirm: Button
    lateinit var mActivity: Activity
    private var transferDetailsProgress: ProgressDialog? = null
    /**
     * The response string must be a JSON object with amount, remark, order_id, sub_merchant_name
     * and app_id. A missing key makes getString throw before the try block, so the JSONException
     * reaches the caller and no progress is shown.
     */
    fun callOnlineShoppingTransactionAPI(
        activity: Activity,
        response: String,
        onResponseCompleted: OnResponseCompleted
    ) {
        this.mActivity = activity
        ref = response
        // Stored before the request because successConfirm reads it later, when the asynchronous
        // reply arrives.
        this.onResponseCompleted = onResponseCompleted
        val jsonObject = JSONObject(ref)

        val c = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd")
        val formattedDate = df.format(c.time)
        var model = TransferMerchantAmountRequestModel()
        val sk = BaseActivity.getSK("transfer")
        model.sk = sk
        // Thousands separators are stripped, so "1,250.00" is sent as "1250.00".
        model.ta = jsonObject.getString("amount").replace(",", "")
        model.trm = jsonObject.getString("remark")
        model.order_id = jsonObject.getString("order_id")
        model.sub_merchant_name = jsonObject.getString("sub_merchant_name")
        model.app_id = jsonObject.getString("app_id")
        val paccesstoken = PrefManager.getPassaccessToken()
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The saved pass access token goes into the Authorization header with a "Bearer "
            // prefix.
            val responseCall = apiService.callMerchantTransferDetailsConfirmAPI(
                "Bearer " + PrefManager.getPassaccessToken(),
                "application/json",
                model
            )
            // Observing on the main thread lets the callbacks cancel the progress bar and show
            // dialogs safely.
            responseCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onNext(t: ResponseBody?) {
                        productCategoryResponseModel = t!!.string()
                    }

                    var productCategoryResponseModel: String = ""

                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        // An empty body after completion is treated as a connectivity problem, not
                        // parsed.
                        if (productCategoryResponseModel.length != 0) {
                            checkResponseMerchant(productCategoryResponseModel)
                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // A non-2xx reply surfaces as HttpException, and its error body is
                            // parsed like a normal reply so server messages reach the user. A null
                            // response or error body throws at the !!, which lands in the catch
                            // below.
                            if (e is HttpException) {
                                val text =
                                    e.response()!!.errorBody()!!.string()
                                checkResponseMerchant(text)
                            } else {
                                Utility.getInstance().failedAlert(
                                    mActivity, mActivity.resources
                                        .getString(R.string.plz_check_internet_connection), mActivity.resources
                                        .getString(R.string.plz_check_internet_connection)
                                )
                            }
                        } catch (e1: Exception) {
                            Utility.getInstance().failedAlert(
                                mActivity, mActivity.resources
                                    .getString(R.string.plz_check_internet_connection), mActivity.resources
                                    .getString(R.string.plz_check_internet_connection)
                            )
                            e1.printStackTrace()
                        }

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The reply must be JSON with an "error" key, and an empty "error" string means success.
     * Invalid JSON or a missing key throws into the outer catch, which calls failed("") and shows
     * the default message.
     */
    fun checkResponseMerchant(getString: String) {
        if (getString.length == 0) {
            Utility.getInstance().nointernetConnection(mActivity)
        } else {
            val mRefer = getString
            try {
                val jsonObjectRefer = JSONObject(mRefer)
                val errorRefer = jsonObjectRefer.getString("error")

                if (errorRefer.length == 0) {
                    successConfirm(mRefer)
                } else {
                    // The error value is itself expected to be a JSON object with a "message"
                    // field; otherwise errorMessage is null.
                    val errorMessage = try {
                        JSONObject(errorRefer).getString("message")
                    } catch (e: Exception) {
                        null
                    }
                    try {

                        val errorMessageStr: String
                        if (errorMessage != null) {
                            // The message may be an object mapping each field to an array of messages
                            val json = JSONObject(errorMessage)
                            // Messages are joined with blank lines, e.g.
                            // {"pin":["Wrong","Locked"]} becomes "Wrong\n\nLocked".
                            var finalMessage = ""
                            val keys = json.keys()
                            while (keys.hasNext()) {
                                val next = keys.next()
                                val arr = JSONArray(json.getString(next))
                                for (i in 0 until arr.length()) {
                                    val msg = arr.getString(i)
                                    if (!finalMessage.isEmpty()) {
                                        finalMessage += "\n\n"
                                    }
                                    finalMessage += msg
                                }
                            }
                            errorMessageStr = finalMessage
                        } else {
                            // errorMessage is null on this branch, so an empty string is passed
                            // and failed substitutes its default text.
                            errorMessageStr = errorMessage ?: ""
                        }
                        failed(errorMessageStr)
                    } catch (e: Exception) {
                        // A plain-text message is not a JSON object, so parsing it throws and the
                        // raw text is shown instead.
                        failed(errorMessage ?: "")
                    }
                }
            } catch (e: Exception) {
                failed("")
            }

        }
    }

    protected fun successConfirm(aCheckStatus: String) {
        // The full success JSON and a status flag go into static BaseActivity fields before the
        // listener is told. In this class the listener is only ever called with true.
        BaseActivity.transferDoneJSON = aCheckStatus
        BaseActivity.checkTransfer = "SUCCESS"
        onResponseCompleted.onResponseValid(true)
    }

    protected fun failed(fail_msg: String) {
        var mFailMsg = fail_msg
        // A blank message is replaced with the localized connection-problem string.
        if (mFailMsg.isEmpty() || mFailMsg.equals("", ignoreCase = true)) {
            mFailMsg = mActivity.resources.getString(R.string.connection_problem_try_again_later)
        }
        // The dialog cannot be dismissed by tapping outside it, and BACK only closes it.
        AlertDialog.Builder(mActivity)
            .setCancelable(false)
            .setTitle("Zapp")
            .setMessage(mFailMsg)
            .setPositiveButton("BACK"
            ) { dialog, which ->
            }
            .show()
    }

    /**
     * Shows a non-cancelable "Okay" alert with the generic something-went-wrong text.
     */
    protected fun nointernetConnection() {
        val alertDialogBuilder = AlertDialog.Builder(mActivity)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setTitle("Zapp")
        alertDialogBuilder
            .setMessage(mActivity.resources.getString(R.string.something_wrong_try_again_later))
            .setPositiveButton("Okay"
            ) { dialog, id -> }

        val alertDialog = alertDialogBuilder.create()

        alertDialog.show()
    }

    /**
     * Implemented by the caller to learn when the server confirmed the transfer.
     */
    interface OnResponseCompleted {
        fun onResponseValid(isResponseValid: Boolean)
    }

    /**
     * Assigned in callOnlineShoppingTransactionAPI and read in successConfirm.
     */
    lateinit var onResponseCompleted: OnResponseCompleted

}
