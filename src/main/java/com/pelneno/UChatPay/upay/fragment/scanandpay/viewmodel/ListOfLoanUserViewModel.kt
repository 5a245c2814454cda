/*
 * Fetches the loan list for one user id and hands the server reply either to a ServiceCallBack or
 * to an error dialog. callPayLoanAmountWebservice stores the activity, callback, service id and
 * fragment manager, shows a progress bar, then subscribes to the API call. The call runs on the io
 * scheduler and its results arrive on the main thread. The observer keeps the body text from
 * onNext and decides what to do in onCompleted: an empty "error" value, or a body without a
 * readable "error", goes to success1, while a non-empty error becomes a title and message in a
 * bottom dialog. onCleared drops the subscription.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay.viewmodel

import android.app.Activity

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.scanandpay.model.LoanListRequestModel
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

class ListOfLoanUserViewModel : ViewModel() {
    /**
     * These are set again on every call, and the observer callbacks read them later, so they
     * always refer to the most recent call.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    lateinit var mFragmentManager: FragmentManager

    private var getResult: String? = null
    /**
     * This id is passed back unchanged to onRequestComplete so the caller can tell which request
     * finished.
     */
    private var serviceAPI: Int = 0
    /**
     * This is kept so onCleared can unsubscribe. A second call overwrites it, so only the latest
     * subscription is cancelled there.
     */
    private var loanListSubscription: Subscription? = null

    fun callPayLoanAmountWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        uchat_id: String,
        serviceAPI: Int,
        fragmentManager: FragmentManager
    ) {
        // These must be assigned before subscribing, because onCompleted and onError read them
        // when they run on the main thread.
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        this.mFragmentManager = fragmentManager

        val model = LoanListRequestModel()
        model.uchat_id = uchat_id

        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            // The stored token is sent as a Bearer Authorization header.
            val access_token = PrefManager.getPassaccessToken()
            val apiInterface =
                ApiClient.getApiClient().create(ApiInterface::class.java)
            val callUserLoanListing =
                apiInterface.callLoanListingAPI("Bearer $access_token", "application/json", model)
            // Network work runs on Schedulers.io and the callbacks run on the Android main thread,
            // which lets them show dialogs and alerts directly.
            val userLoanResponseBody = callUserLoanListing.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

            loanListSubscription = userLoanResponseBody.subscribe(object : Observer<ResponseBody> {

                // This holds the body text read in onNext. If no item arrives it stays empty, and
                // onCompleted then takes the no-internet branch.
                var checkMerchanrCodeResponseModel: String = ""

                override fun onCompleted() {
                    AppProgressBar.getInstance().cancelProgress()
                    if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(checkMerchanrCodeResponseModel)
                            // getString throws when "error" is missing or the body is not a JSON
                            // object, and the outer catch then treats the reply as a success.
                            val error = jsonObject.getString("error")

                            // An empty "error" string means success, and the whole raw body is
                            // passed on, not just a part of it.
                            if (error.isEmpty()) {
                                success1(checkMerchanrCodeResponseModel)
                            } else {
                                var message1 = ""
                                var title = ""
                                var message2 = ""
                                try {
                                    // For example, the error
                                    // {"title":"Oops","message":{"amount":["Too low","Required"]}}
                                    // gives the title "Oops" and the message "Too
                                    // low\n\nRequired".
                                    val jo_inside = JSONObject(error)
                                    val message = jo_inside.getString("message")
                                    try {
                                        // If "title" is missing, the catch below uses an empty
                                        // title and the raw message.
                                        title = jo_inside.getString("title")
                                        try {
                                            // the message may be an object of field -> list of messages
                                            val jobject = JSONObject(message)
                                            val jarray = jobject.keys()
                                            while (jarray.hasNext()) {
                                                val key = jarray.next()
                                                // Each key's value must parse as a JSON array. If
                                                // one does not, the catch replaces everything
                                                // gathered so far with the raw message.
                                                message2 = jobject.getString(key)
                                                val marray = JSONArray(message2)
                                                val marrlength = marray.length()
                                                for (i in 0 until marrlength) {
                                                    val msg = marray.getString(i)
                                                    if (message1.isEmpty()) {
                                                        // Entries from all keys are joined with a blank line
                                                        // between them, in the order jobject.keys() returns
                                                        // them.
                                                        message1 += msg
                                                    } else {
                                                        message1 += "\n\n" + msg
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // A message that is a plain string rather than an
                                            // object ends up here and is shown unchanged.
                                            message1 = message
                                        }
                                    } catch (e: Exception) {
                                        title = ""
                                        message1 = message
                                    }
                                } catch (e: Exception) {
                                    // If "error" is not JSON or lacks "message", the dialog is
                                    // shown with an empty title and the raw error text.
                                    title = ""
                                    message1 = error
                                }

                                AppProgressBar.getInstance().cancelProgress()
                                val actionBottomDialogFragment =
                                    OnErrorBottomDialogFragment.newInstance(title, message1)!!
                                try {
                                    // Any exception from show is printed and swallowed, so the
                                    // callback is not called for this reply.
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

                // An HttpException carries the server's error body, which is handed to
                // onErrorResponseFragment. Any other throwable shows the internet-connection
                // alert.
                override fun onError(e: Throwable) {
                    AppProgressBar.getInstance().cancelProgress()
                    try {
                        if (e is HttpException) {
                            // If errorBody is null, the !! throws and the catch below shows the
                            // same internet alert.
                            val body: ResponseBody = e.response().errorBody()!!
                            val getResult = body.string()
                            Utility.getInstance()
                                .onErrorResponseFragment(
                                    this@ListOfLoanUserViewModel.mActivity,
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
                    // string() reads the body once. If more than one item arrives, only the last
                    // body is kept.
                    checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The raw response text and the stored serviceAPI are forwarded to whoever started the call.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    override fun onCleared() {
        // Unsubscribing means the observer no longer receives callbacks once the view model is
        // cleared.
        loanListSubscription?.unsubscribe()
        super.onCleared()
    }

}
