/*
 * Fetches the current time for one time zone from the public worldtimeapi.org service and returns
 * the raw JSON text through a ServiceCallBack, tagged with the caller's request code.
 * callGetWorldTimeWebservice stores the activity, callback and code, shows a progress dialog, and
 * subscribes on an IO thread with results delivered on the main thread. onNext keeps the body
 * text, onCompleted chooses between success and an error alert, and onError reports HTTP or
 * connection failures. success1 reads the callback and code stored by that call, so it must run
 * after them.
 */
package com.pelneno.UChatPay.upay.fragment.qrcode.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.adapter.rxjava.HttpException
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GetWorldTimeAPIViewModel: ViewModel() {

    /**
     * Set on each call of callGetWorldTimeWebservice; reading it or mActivity before the first
     * call throws UninitializedPropertyAccessException.
     */
    lateinit var serviceCallBack: ServiceCallBack

    /**
     * Request code passed back unchanged to onRequestComplete so the caller can tell responses
     * apart.
     */
    private var serviceAPI: Int = 0
    lateinit var mActivity: Activity

    private var getResult: String? = null

    fun callGetWorldTimeWebservice(activity: Activity, timeZone: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        try {

            AppProgressBar.getInstance().showProgress(mActivity)

            val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)

            // The zone is placed into the path as given, so "Europe/London" becomes
            // .../timezone/Europe/London.
            val call: Observable<ResponseBody> = apiService.callWorldTimeAPI(AppConfig.serverURL("https://worldtimeapi.org/api/timezone/${timeZone}"), "", "application/json")

            call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResponseBody> {

                // Holds the body text from onNext; it stays empty if the stream completes without
                // a value, and that case gets the no-internet message.
                var checkMerchanrCodeResponseModel: String? = ""

                override fun onCompleted() {

                    AppProgressBar.getInstance().cancelProgress()

                    if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel!!.isNotEmpty()) {
                        try {
                            // getString throws when the body is not JSON or has no "error" key,
                            // and the catch below then treats the body as a success; so a body
                            // without "error" reaches success1, and so does one whose "error" is
                            // an empty string.
                            val getError = JSONObject(checkMerchanrCodeResponseModel).getString("error")
                            if (getError.isEmpty()) {
                                success1(checkMerchanrCodeResponseModel!!)
                            } else {

                                var msg = ""
                                try {
                                    // If "error" is plain text rather than a JSON object with
                                    // "message", this throws and the alert is shown with an empty
                                    // msg.
                                    val message = JSONObject(getError).getString("message")
                                    try {

                                        // For a message such as {"a":["x","y"],"b":["z"]} the loop
                                        // builds "x\n\ny\n\nz", in the order keys() returns; if
                                        // any value is not an array, the catch replaces msg with
                                        // the whole message text.
                                        val jsonObject = JSONObject(message)

                                        val iterator = jsonObject.keys()

                                        while (iterator.hasNext()) {
                                            val jsonValue = jsonObject.getString(iterator.next())

                                            val jsonArray = JSONArray(jsonValue)

                                            val length = jsonArray.length()

                                            for (i in 0 until length) {
                                                val values = jsonArray.getString(i)

                                                if (msg.isEmpty()) {
                                                    msg += values
                                                } else {
                                                    msg += "\n\n" + values
                                                }
                                            }
                                        }

                                    } catch (e: Exception) {
                                        // Message is plain text rather than a map of field errors
                                        msg = message
                                    }

                                } catch (e: Exception) {
                                    // No readable message: the alert is shown with an empty text
                                }

                                AppProgressBar.getInstance().cancelProgress()

                                // The alert gets both the joined message and the raw response
                                // body.
                                BaseActivity.failedAlert(mActivity, msg, checkMerchanrCodeResponseModel!!)
                            }
                        } catch (e: Exception) {

                            // Reached when the body has no readable "error" field, so an ordinary
                            // time-zone response is delivered here.
                            success1(checkMerchanrCodeResponseModel!!)
                        }
                    } else {
                        Utility.getInstance().nointernetConnection(mActivity)
                    }
                }

                override fun onError(e: Throwable) {

                    AppProgressBar.getInstance().cancelProgress()
                    try {
                        if (e is HttpException) {

                            // A null error body makes !! throw, and the catch below then shows the
                            // same connection alert.
                            val responseBody = e.response().errorBody()!!
                            val json = responseBody.string()
                            Utility.getInstance().onErrorResponse(mActivity, json)
                        } else {
                            Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                        }
                    } catch (error: Exception) {

                        Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                        error.printStackTrace()
                    }
                }

                override fun onNext(response: ResponseBody) {
                    // string() consumes the body, so it is read once and kept for onCompleted.
                    checkMerchanrCodeResponseModel = response.string()
                }
            })
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }
    /**
     * Passes the unparsed JSON text on, so the callback does any parsing.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }
}
