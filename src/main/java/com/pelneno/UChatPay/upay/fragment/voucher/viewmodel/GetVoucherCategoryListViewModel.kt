/*
 * Loads the voucher category list and either hands the raw response to a caller-supplied callback
 * or shows an alert on failure. callVoucherCategoryWebservice stores the activity, callback and
 * request code in fields that the anonymous observer reads later. It then sends an authorized
 * request on the IO scheduler and observes the result on the main thread. onNext keeps the body
 * text, and onCompleted checks its "error" field: empty means success through success1, while
 * non-empty becomes an alert after the progress indicator is cancelled. The subscription is kept
 * so that onCleared can cancel it when the ViewModel is discarded.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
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

class GetVoucherCategoryListViewModel : ViewModel() {
    /**
     * Activity for all alerts. It is replaced on each call, and pending observers read the current
     * value.
     */
    lateinit var mActivity : Activity
    private var getResult: String?=null
    lateinit var serviceCallBack : ServiceCallBack
    /**
     * Caller's request code, returned untouched with the body so a shared callback can tell
     * responses apart.
     */
    private var serviceAPI : Int = 0
    /**
     * Handle to the running request. A second call overwrites it, so onCleared cancels only the
     * most recent one.
     */
    private var subscription : Subscription? = null

    fun callVoucherCategoryWebservice(activity: Activity, serviceCallBack: ServiceCallBack,serviceAPI : Int){
        mActivity=activity
        this.serviceCallBack=serviceCallBack
        this.serviceAPI=serviceAPI



        try {
            val passaccessToken: String = PrefManager.getPassaccessToken()

            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The request has no body. Only the Bearer token and a JSON content type are sent.
            val productcategoryresponse = apiInterface.callVoucherCategoryAPI("Bearer $passaccessToken","application/json")
            subscription = productcategoryresponse
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Response text captured by onNext. An empty value at completion means nothing
                    // was emitted and is reported as no connection.
                    var checkMerchanrCodeResponseModel : String? = ""

                    override fun onError(e: Throwable) {
                        try {
                            if (e is HttpException) {
                                // An HTTP error's body is read once and handed to Utility's error
                                // handler. A null response or body throws and falls to the catch
                                // below.
                                val body = e.response()!!.errorBody()
                                val errorResponse = body!!.string()

                                Utility.getInstance().onErrorResponse(mActivity, errorResponse)
                            } else {
                                // Non-HTTP failures show the internet-connection string in both
                                // text slots.
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                            }
                        } catch (e: Exception) {
                            Utility.getInstance().failedAlert(
                                mActivity,
                                mActivity.resources.getString(R.string.plz_check_internet_connection),
                                mActivity.resources.getString(R.string.plz_check_internet_connection)
                            )
                            e.printStackTrace()
                        }
                    }

                    override fun onCompleted() {
                        if (checkMerchanrCodeResponseModel == null || checkMerchanrCodeResponseModel?.length==0) {
                            Utility.getInstance().nointernetConnection(mActivity)
                            return
                        }

                        // Set once "error" has been read. The catch can then tell a malformed body
                        // from a failure while building or showing the error alert; after that
                        // failure it neither calls back nor alerts.
                        var parsed = false
                        try {
                            val error: String? = JSONObject(checkMerchanrCodeResponseModel!!).getString("error")
                            parsed = true
                            // Example: a body of {"error":""} counts as success, and the whole
                            // body text is forwarded, not just a data part.
                            if (error!!.length == 0) {
                                success1(checkMerchanrCodeResponseModel!!)
                            } else {
                                var message = ""
                                run {
                                    // Without a readable message the alert is shown with an empty text
                                    val errorMessage = try {
                                        JSONObject(error).getString("message")
                                    } catch (e: Exception) {
                                        return@run
                                    }
                                    try {
                                        // Per-field errors such as
                                        // {"name":["Required"],"type":["Too long"]} give
                                        // "Required\n\nToo long". A failure at any key discards
                                        // the partial text in favour of the raw message.
                                        val subErrorObject = JSONObject(errorMessage)
                                        val keyNames = subErrorObject.keys()
                                        while (keyNames.hasNext()) {
                                            val key = keyNames.next()
                                            val nameArray: String = subErrorObject.getString(key)
                                            val subMSGArray = JSONArray(nameArray)
                                            var subMSG_Str = ""
                                            for (j in 0 until subMSGArray.length()) {
                                                subMSG_Str = subMSGArray.getString(j)
                                                if (message.length == 0) {
                                                    message = message + subMSG_Str
                                                } else {
                                                    message = message + "\n\n" + subMSG_Str
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // The message is plain text rather than per-field errors
                                        message = errorMessage
                                    }
                                }
                                // Dismisses the shared progress indicator before the alert
                                // appears.
                                AppProgressBar.getInstance().cancelProgress()
                                BaseActivity.failedAlert(mActivity, message, checkMerchanrCodeResponseModel!!)
                            }
                        } catch (e: Exception) {
                            // An exception while reading "error" forwards the raw body to the
                            // callback as a success.
                            if (!parsed) success1(checkMerchanrCodeResponseModel!!)
                        }
                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // ResponseBody can be consumed only once, so its text is stored here for
                        // onCompleted.
                        this.checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                    }
                }
                )

        }catch (e : Exception){

            // Errors while setting up the request are only logged. The caller gets no callback or
            // alert.
            e.printStackTrace()
        }
    }

    protected fun success1(getString: String) {
        // Delivers the raw response and stored request code to the caller's callback.
        serviceCallBack.onRequestComplete(getString,serviceAPI)
    }

    override fun onCleared() {
        // Unsubscribing stops the observer from running after the ViewModel is cleared, so no
        // alert or callback afterwards uses the stored activity.
        subscription?.unsubscribe()
        super.onCleared()
    }
}
