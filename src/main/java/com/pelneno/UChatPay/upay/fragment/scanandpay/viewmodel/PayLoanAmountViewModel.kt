/*
 * Sends a loan payment request (type, user id, amount, loan id) and routes the server's reply to a
 * ServiceCallBack or to an error bottom dialog. callPayLoanAmountWebservice records the caller's
 * activity, callback, service id and fragment manager, builds the request model, shows a progress
 * bar and subscribes to the payment call. The call runs on the io scheduler and is observed on the
 * main thread. onNext captures the body text, and onCompleted parses it: no error or an unparsable
 * reply reaches success1, while a non-empty error is formatted into a dialog. onCleared
 * unsubscribes the stored subscription.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay.viewmodel

import android.app.Activity

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.PayLoanAmountRequestModel
import com.pelneno.UChatPay.upay.fragment.voucher.customview.OnErrorBottomDialogFragment
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PayLoanAmountViewModel : ViewModel() {
    /**
     * The observer callbacks read these fields after the call returns, so each new call replaces
     * what they see.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    lateinit var mFragmentManager: FragmentManager

    private var getResult: String? = null
    /**
     * This value is echoed back through onRequestComplete to identify the request.
     */
    private var serviceAPI: Int = 0
    /**
     * This is replaced on every call, so onCleared can cancel only the most recent request.
     */
    private var subscription: Subscription? = null

    fun callPayLoanAmountWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        type: String,
        uchat_id: String,
        amount: String,
        loan_id: String,
        serviceAPI: Int,
        fragmentManager: FragmentManager
    ) {
        // The observer runs later and reads these fields, so they have to be set before the
        // request starts.
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        this.mFragmentManager = fragmentManager

        val model = PayLoanAmountRequestModel()
        model.type = type
        model.uchat_id = uchat_id
        model.amount = amount
        model.loan_id = loan_id
        // loan_amount is always sent as an empty string, and the value passed in as amount goes in
        // amount.
        model.loan_amount = ""

        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            // The saved access token is attached as a Bearer header on the payment request.
            val access_token = PrefManager.getPassaccessToken()
            val apiInterface =
                ApiClient.getApiClient().create(ApiInterface::class.java)
            val callUserLoanListing =
                apiInterface.callUserLoanPaymentAPI("Bearer $access_token", "application/json", model)
            // The request runs on the io scheduler while onNext, onError and onCompleted are
            // delivered on the main thread, where UI work is allowed.
            val userLoanResponseBody = callUserLoanListing.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

            subscription = userLoanResponseBody.subscribe(object : Observer<ResponseBody> {

                // This starts empty and is filled by onNext. If it is still empty at completion,
                // the no-internet handler is shown instead of a result.
                var checkMerchanrCodeResponseModel: String = ""

                override fun onCompleted() {
                    AppProgressBar.getInstance().cancelProgress()
                    if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(checkMerchanrCodeResponseModel)
                            // If the reply is not a JSON object or has no "error" key, this throws
                            // and the outer catch hands the raw reply to success1.
                            val error = jsonObject.getString("error")

                            // Only an empty "error" string counts as success here, and the full
                            // body is passed to the callback.
                            if (error.isEmpty()) {
                                success1(checkMerchanrCodeResponseModel)
                            } else {
                                var message1 = ""
                                var title = ""
                                var message2 = ""
                                try {
                                    // "error" may hold JSON with a title and message. Given
                                    // {"title":"Failed","message":{"loan_id":["Invalid"]}}, the
                                    // dialog shows the title "Failed" and the message "Invalid".
                                    val jo_inside = JSONObject(error)
                                    val message = jo_inside.getString("message")
                                    try {
                                        // A missing "title" falls to the catch below, which shows
                                        // the raw message with an empty title.
                                        title = jo_inside.getString("title")
                                        try {
                                            // the message may be an object of field -> list of messages
                                            val jobject = JSONObject(message)
                                            val jarray = jobject.keys()
                                            while (jarray.hasNext()) {
                                                val key = jarray.next()
                                                // Every field value must be a JSON array of strings.
                                                // A value that is not throws, and all collected text
                                                // is replaced by the raw message.
                                                message2 = jobject.getString(key)
                                                val marray = JSONArray(message2)
                                                val marrlength = marray.length()
                                                for (i in 0 until marrlength) {
                                                    val msg = marray.getString(i)
                                                    if (message1.isEmpty()) {
                                                        message1 += msg
                                                    } else {
                                                        // The second and later entries are prefixed with two
                                                        // newlines, so each message sits in its own
                                                        // paragraph.
                                                        message1 += "\n\n" + msg
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // A message that is not a JSON object, such as plain
                                            // text, is shown exactly as received.
                                            message1 = message
                                        }
                                    } catch (e: Exception) {
                                        title = ""
                                        message1 = message
                                    }
                                } catch (e: Exception) {
                                    // If "error" is not JSON or has no "message", its raw text
                                    // is shown with no title.
                                    title = ""
                                    message1 = error
                                }

                                AppProgressBar.getInstance().cancelProgress()
                                val actionBottomDialogFragment =
                                    OnErrorBottomDialogFragment.newInstance(title, message1)!!
                                // An exception from show is only printed, and in that case no
                                // result reaches the callback.
                                try {
                                    actionBottomDialogFragment.show(
                                        mFragmentManager,
                                        "ActionBottomDialogFragment.TAG"
                                    )
                                } catch (s: Exception) {
                                    s.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            success1(checkMerchanrCodeResponseModel)
                        }

                    } else {
                        Utility.getInstance().nointernetConnection(mActivity)
                    }
                }

                // For an HttpException, the error body text goes to onErrorResponseFragment. Other
                // failures, or a null error body, show the internet-connection alert.
                override fun onError(e: Throwable) {
                    AppProgressBar.getInstance().cancelProgress()
                    try {
                        if (e is HttpException) {
                            val body: ResponseBody = e.response().errorBody()!!
                            val getResult = body.string()
                            Utility.getInstance()
                                .onErrorResponseFragment(
                                    this@PayLoanAmountViewModel.mActivity,
                                    getResult,
                                    mFragmentManager
                                )
                        } else
                            Utility.getInstance().failedAlert(
                                mActivity, mActivity.resources.getString(
                                    R.string.plz_check_internet_connection
                                ), mActivity.resources.getString(R.string.plz_check_internet_connection)
                            )
                    } catch (ex: Exception) {
                        Utility.getInstance().failedAlert(
                            mActivity, mActivity.resources.getString(
                                R.string.plz_check_internet_connection
                            ), mActivity.resources.getString(R.string.plz_check_internet_connection)
                        )
                        ex.printStackTrace()
                    }

                }

                override fun onNext(productCategoryResponseModel: ResponseBody) {
                    // The body stream is read into a string here. Later items would overwrite it.
                    checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This forwards the raw reply and the saved serviceAPI to the caller's ServiceCallBack.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    override fun onCleared() {
        // This stops the observer from receiving results after the view model is cleared.
        subscription?.unsubscribe()
        super.onCleared()
    }

}
