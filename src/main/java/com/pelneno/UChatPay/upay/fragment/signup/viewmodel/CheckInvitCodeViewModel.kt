/*
 * Sends an invite code to the invite-code endpoint, waits for the whole response body, and reports
 * the result to the caller's ServiceCallBack. The request carries a bearer token from PrefManager,
 * runs on the IO scheduler and is observed on the main thread, with a progress indicator shown
 * while it runs. When the stream completes, a reply whose "error" field is empty goes to
 * onRequestComplete tagged with serviceAPI, and a reply with an error becomes an alert. HTTP
 * failures go to Utility.onErrorResponse, and any other failure shows a connection alert. The
 * lateinit fields are set only by callCheckInviteCodeWebservice, so that call must come before
 * success1 or fail.
 */
package com.pelneno.UChatPay.upay.fragment.signup.viewmodel

import android.app.Activity
import android.util.Log

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.signup.model.InviteCodeModel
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
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The activity, callback and serviceAPI live in fields rather than in the observer, so a second
 * call on the same instance before the first completes makes the first request report to the
 * second caller's callback.
 */
class CheckInvitCodeViewModel {
    private var getResult: String? = null
    /**
     * Sent back unchanged with every callback result, so one ServiceCallBack can tell apart
     * replies from different requests.
     */
    private var serviceAPI: Int = 0
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack

    fun callCheckInviteCodeWebservice(activity: Activity, inviteCode: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val model = InviteCodeModel()
        // The invite code is sent in the model's uchat_id field.
        model.uchat_id = inviteCode
        try {
            // Shown before the request is built; onCompleted and onError each cancel it.
            AppProgressBar.getInstance().showProgress(mActivity)
            // Sent as "Bearer " plus the token in the authorization argument.
            val accessToken = PrefManager.getPassaccessToken()
            (ApiClient.getApiClient()!!.create(ApiInterface::class.java) as ApiInterface).callInviteCodeAPI("Bearer " + accessToken, "application/json", model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Filled by onNext and read in onCompleted after the stream ends; it starts
                    // empty, so a completion with no body takes the no-connection branch.
                    internal var productCategoryResponseModel: String = ""
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()

                        // An empty body is treated as a connection problem, not as a server reply.
                        if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                            try {
                                val jsonObject = JSONObject(productCategoryResponseModel)

                                // getString throws when "error" is missing, and the outer catch
                                // then passes the body on as a success, so both {"data":1} and
                                // {"error":""} reach success1.
                                val getError = jsonObject.getString("error")
                                if (getError.length == 0) {
                                    success1(productCategoryResponseModel)
                                } else {
                                    var displayMessage = ""
                                    try {
                                        // The error value must itself be a JSON object with a
                                        // "message" key; otherwise the empty catch below leaves
                                        // displayMessage as "".
                                        val jsonObject_error = JSONObject(getError)
                                        val errorMessage = jsonObject_error.getString("message")

                                        // Join every field's error messages, or fall back to the plain message
                                        try {
                                            // For a message of {"email":["Taken"],"name":["Too
                                            // short","Bad"]} the loops give "Taken\n\nToo
                                            // short\n\nBad", with fields in the object's key
                                            // order.
                                            val `object` = JSONObject(errorMessage)

                                            val message = `object`.keys()
                                            while (message.hasNext()) {
                                                val keyValue = `object`.getString(message.next())
                                                val jsonArray = JSONArray(keyValue)

                                                for (lk in 0 until jsonArray.length()) {
                                                    val value = jsonArray.getString(lk)
                                                    if (displayMessage.length == 0)
                                                        displayMessage += value
                                                    else {
                                                        displayMessage += "\n\n"
                                                        displayMessage += value
                                                    }
                                                }
                                            }

                                        } catch (ee: Exception) {
                                            // A plain-text message fails to parse and is shown
                                            // whole, and any text joined before a failure is
                                            // replaced by it.
                                            displayMessage = errorMessage
                                        }
                                    } catch (e: Exception) {

                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    // Receives the joined text, which may be empty, along with the
                                    // raw response body.
                                    BaseActivity.failedAlert(mActivity, displayMessage,
                                        productCategoryResponseModel)
                                }
                            } catch (e: Exception) {
                                // A body that is not a JSON object is handed to the caller as a
                                // success.
                                success1(productCategoryResponseModel)
                            }

                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        try {

                            AppProgressBar.getInstance().cancelProgress()
                            if (e is HttpException) {
                                val body = e.response().errorBody()
                                // An HttpException with no error body throws here, and the catch
                                // below shows the connection alert instead.
                                val getErrorData = body!!.string()
                                Log.i("getGiftListView", "check error body:$getErrorData")
                                // The raw error body is handed to onErrorResponse.
                                Utility.getInstance().onErrorResponse(mActivity, getErrorData)
                            } else {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                            }
                        } catch (ee: Exception) {
                            ee.printStackTrace()
                            Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection))
                        }

                    }

                    override fun onNext(stringResponse: ResponseBody) {
                        // string() reads the whole body at once; the last onNext value wins.
                        productCategoryResponseModel = stringResponse.string()
                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    protected fun success1(getString: String) {
        // Forwards the raw response text together with the stored serviceAPI.
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    protected fun fail(getString: String) {
        // Forwards the text to the callback's onError with the same serviceAPI tag.
        serviceCallBack.onError(getString, serviceAPI)
    }
}
