/*
 * Asks the server for the PowWow status of one transaction and routes the outcome either to a
 * caller-supplied ServiceCallBack or to alert dialogs. The call puts the transaction id into a
 * GetStampStatusRequestModel and sends it with a bearer token from PrefManager. The work runs on
 * the IO scheduler and the results are observed on the main thread. The anonymous observer stores
 * the body text in onNext and only parses it in onCompleted, so a body that is empty or never
 * arrives is treated as a connection problem. The activity, callback and request code are stored
 * as fields before the request starts, and the held Subscription is released when the ViewModel is
 * cleared.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.viewmodels

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.GetStampStatusRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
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

class GetPowWowStatusViewModel : ViewModel() {
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    private var getResult: String? = null
    /**
     * Request code passed back unchanged with the result, so one ServiceCallBack can tell which
     * request finished.
     */
    private var serviceAPI = 0
    /**
     * Handle to the latest request, kept so that onCleared can stop its delivery.
     */
    private var subscription: Subscription? = null

    override fun onCleared() {
        // Unsubscribing stops onCompleted or onError from running after the ViewModel is gone,
        // when mActivity may no longer be showing.
        subscription?.unsubscribe()
        super.onCleared()
    }

    fun callGetPowWowStatusWebservice(
        activity: Activity, transaction_id: String, serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {
        // These fields must be set before subscribing, because the observer callbacks and success1
        // read them when the response arrives.
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        // The status endpoint reuses the stamp-collection request model, and only transaction_id
        // is filled in.
        val model = GetStampStatusRequestModel()
        model.transaction_id = transaction_id

        try {
            val access_token = PrefManager.getPassaccessToken()

            // Network work runs on the IO scheduler, while every callback below runs on the
            // Android main thread, so the alert dialogs can be shown directly.
            subscription = ApiClient.getApiClient().create(ApiInterface::class.java).callPowWowStatusAPI("Bearer " + access_token,"application/json",model).
            subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Starts empty, so a completion without any onNext falls into the
                    // no-connection branch below.
                    var checkMerchanrCodeResponseModel: String = ""

                    override fun onCompleted() {
                        if (checkMerchanrCodeResponseModel != null && !checkMerchanrCodeResponseModel!!.isEmpty()
                        ) {
                            try {
                                val isSuccessObject = JSONObject(checkMerchanrCodeResponseModel)
                                // An empty or absent "error" marks success. Otherwise it holds a
                                // JSON object whose "message" is shown to the user.
                                val isSuccess = isSuccessObject.optString("error")
                                if (isSuccess.isEmpty()) {
                                    // The caller receives the raw body text, not a parsed object.
                                    success1(checkMerchanrCodeResponseModel!!)
                                } else {
                                    var errormessage = ""
                                    var message: String? = null
                                    try {
                                        // If "error" is a plain string rather than a JSON object,
                                        // this throws and message stays null. The alert below is
                                        // then shown with empty text.
                                        message = JSONObject(isSuccess).getString("message")
                                    } catch (e: Exception) {
                                    }

                                    if (message != null) {
                                        // The message may hold per-field arrays of validation messages
                                        try {
                                            // Example:
                                            // {"email":["Invalid"],"phone":["Required","Too
                                            // short"]} becomes "Invalid\n\nRequired\n\nToo short",
                                            // with fields taken in the order keys() yields them.
                                            val jsonObject = JSONObject(message)
                                            val keys = jsonObject.keys()
                                            while (keys.hasNext()) {
                                                val key = keys.next()
                                                val objmsg = jsonObject.getString(key)
                                                val jsonArray = JSONArray(objmsg)
                                                for (i in 0 until jsonArray.length()) {
                                                    var validationmsg = jsonArray.getString(i)
                                                    if (errormessage.isEmpty()) {
                                                        errormessage += validationmsg
                                                    } else {
                                                        errormessage += "\n\n$validationmsg"
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // Reached when the message is plain text or when any
                                            // field value is not an array. The whole message then
                                            // replaces anything already joined.
                                            errormessage = message
                                        }
                                    }

                                    BaseActivity.failedAlert(
                                        mActivity,
                                        errormessage,
                                        checkMerchanrCodeResponseModel!!
                                    )
                                }

                            } catch (e: Exception) {
                                // Any failure to parse the body itself, such as text that is not
                                // JSON, ends in the generic connection alert rather than the
                                // callback.
                                Utility.getInstance().failedAlert(
                                    mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                                e.printStackTrace()
                            }

                        } else {
                            // An empty body is reported as no connection, and the callback is not
                            // called.
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        try {
                            // Only HTTP status failures carry a server error body. Other
                            // throwables, such as I/O failures, get the generic connection alert.
                            if (e is HttpException) {

                                // A missing response or error body throws here and lands in the
                                // catch below, which shows the same generic alert.
                                val response = e.response()!!.errorBody()
                                val responseString = response!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, responseString)

                            } else {
                                Utility.getInstance().failedAlert(
                                    mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                            }
                        } catch (exception: Exception) {

                            Utility.getInstance().failedAlert(
                                mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                mActivity.resources.getString(R.string.plz_check_internet_connection)
                            )
                            exception.printStackTrace()
                        }
                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // string() consumes the body, so it is read once here and kept for
                        // onCompleted.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }
                })
        } catch (e: Exception) {
            // Failures while building or subscribing are only logged, and neither the callback nor
            // an alert runs.
            e.printStackTrace()
        }
    }

    /**
     * Hands the raw body and the stored request code to the caller's ServiceCallBack.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(
            getString,
            serviceAPI
        )
    }

}
