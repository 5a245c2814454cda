/*
 * Fetches a charity's package details and routes the outcome to a callback or an alert. The call
 * method stores the activity, callback and request code, then shows progress and subscribes to the
 * request. onNext keeps the raw body text, and onCompleted classifies it. A body with an empty
 * "error" string, a body with no "error" key, or a non-JSON body goes to the callback via
 * success1. A non-empty error becomes a failure alert, and an empty body becomes a no-connection
 * notice. onError handles transport and HTTP failures, and onCleared cancels the subscription.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.viewmodel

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

class CharityServiceDetailPackageViewModel : ViewModel() {
    lateinit var mActivity: Activity
    /**
     * This is assigned on each call, and success1 reads it, so it holds a value only after the
     * call method has run.
     */
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * This is echoed back with the result, which lets the callback tell which request finished.
     */
    private var serviceAPI: Int = 0
    private var getResult: String? = null
    /**
     * This is kept so that onCleared can cancel a request still in flight.
     */
    private var subscription: Subscription? = null

    fun callCharityServiceDetailPackageWebservice(
        activity: Activity,
        id: String,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {

        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        try {
            // The progress indicator is cancelled in onCompleted and in onError.
            AppProgressBar.getInstance().showProgress(mActivity)
            val token = PrefManager.getPassaccessToken()
            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The id is placed in the path as given, and the stored token is sent with a Bearer
            // prefix. The work runs on an IO thread, and results arrive on the main thread, where
            // alerts can use the Activity.
            subscription = apiService.callShoppingListAPI("api/charity/$id", "Bearer $token", "application/json")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {

                    // This holds the body text read in onNext. It stays empty if no item arrives.
                    var checkMerchanrCodeResponseModel = ""

                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel.length != 0) {
                            try {
                                val jsonErrorObj = JSONObject(checkMerchanrCodeResponseModel)
                                // getString throws if "error" is missing. The outer catch then
                                // treats the body as success, and so does the same for a body that
                                // is not JSON.
                                val strError = jsonErrorObj.getString("error")
                                // Only an empty error string counts as success. For example,
                                // {"error":"",...} is forwarded whole.
                                if (strError.length == 0) {
                                    success1(checkMerchanrCodeResponseModel)
                                } else {
                                    var strErrorMessage = ""
                                    try {
                                        // "error" must itself be a JSON object with a "message"
                                        // key. If it is not, the message stays empty.
                                        val jsonObjMessage = JSONObject(strError)
                                        val strMessage = jsonObjMessage.getString("message")
                                        try {
                                            // The message may be an object that maps field names
                                            // to arrays of strings. For example,
                                            // {"name":["Required"],"amount":["Too low"]} gives
                                            // "Required\n\nToo low", in keys() order. Plain text
                                            // fails to parse and is used as is.
                                            val jsonObjError = JSONObject(strMessage)
                                            val keys = jsonObjError.keys()
                                            while (keys.hasNext()) {
                                                val currentDynamicKey = keys.next()
                                                val strCurrentValue = jsonObjError.getString(currentDynamicKey)
                                                val getArrayValue = JSONArray(strCurrentValue)
                                                val arrlength = getArrayValue.length()
                                                for (i in 0 until arrlength) {
                                                    val getCurrentString = getArrayValue.getString(i)
                                                    // The blank-line separator goes only between items,
                                                    // never before the first.
                                                    if (strErrorMessage.length == 0) {
                                                        strErrorMessage += getCurrentString
                                                    } else {
                                                        strErrorMessage += "\n\n" + getCurrentString
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // This replaces any partly built text. If a later key
                                            // fails to parse, the messages from earlier keys are
                                            // dropped.
                                            strErrorMessage = strMessage
                                        }

                                    } catch (e: Exception) {
                                        // error without a "message" object: alert with an empty message
                                    }
                                    AppProgressBar.getInstance().cancelProgress()
                                    // Passes the built message together with the raw response
                                    // body.
                                    BaseActivity.failedAlert(
                                        mActivity,
                                        strErrorMessage,
                                        checkMerchanrCodeResponseModel
                                    )

                                }
                            } catch (e: Exception) {
                                success1(checkMerchanrCodeResponseModel)
                            }

                        } else {
                            // An empty body is reported as a connectivity problem, not as success.
                            Utility.getInstance().nointernetConnection(mActivity)
                        }

                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // For an HttpException, the error body text goes to onErrorResponse.
                            // If the response or error body is null, the !! throws, and the catch
                            // shows the generic alert instead.
                            if (e is HttpException) {
                                val body = e.response()!!.errorBody()
                                val responseBody = body!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, responseBody)
                            } else {

                                // Any other failure shows the connectivity string as both alert
                                // arguments.
                                Utility.getInstance()
                                    .failedAlert(
                                        mActivity,
                                        mActivity.resources
                                            .getString(R.string.plz_check_internet_connection),
                                        mActivity.resources
                                            .getString(R.string.plz_check_internet_connection)
                                    )
                            }
                        } catch (error: Exception) {
                            Utility.getInstance()
                                .failedAlert(
                                    mActivity,
                                    mActivity.resources
                                        .getString(R.string.plz_check_internet_connection),
                                    mActivity.resources
                                        .getString(R.string.plz_check_internet_connection)
                                )
                            error.printStackTrace()
                        }

                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // string() reads the whole body once. The text is kept so that onCompleted
                        // can parse it.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()

                    }
                })
        } catch (e: Exception) {
            // Exceptions raised while building the request are only logged. No callback or alert
            // is issued.
            e.printStackTrace()
        }

    }

    /**
     * Forwards the raw JSON text, unparsed, together with the stored request code.
     */
    protected fun success1(getString: String) {

        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    override fun onCleared() {
        // After this, callbacks from the pending request no longer run once the ViewModel is
        // cleared.
        subscription?.unsubscribe()
        super.onCleared()
    }
}
