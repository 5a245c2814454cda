/*
 * Sends a check request for a user id and type on an IO thread, then reports the outcome on the
 * main thread to a ServiceCallBack the caller supplies. The activity, callback and an integer
 * request tag from that one call are stored in fields so the observer and success1 can use them
 * later. Each callback call carries the tag. onNext buffers the whole response body as a string,
 * and onCompleted then picks success or error by reading that JSON's "error" field. A progress
 * dialog is shown before the request and cancelled on both the completion path and the failure
 * path.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.raya.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.upay.fragment.campaigns.raya.model.CheckRayaSenderRecieverRequestModel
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

class CheckRayaReciverAndSenderThankYouViewModel : ViewModel() {
    /**
     * Request tag passed back unchanged with every onRequestComplete and onError call.
     */
    private var serviceAPI = 0
    lateinit var mActivity: Activity
    /**
     * Assigned at the start of callCheckCNYReciverAndSenderWebservice, so success1 throws
     * UninitializedPropertyAccessException if it runs before that method.
     */
    lateinit var serviceCallBack: ServiceCallBack
    private var getResult: String? = null


    fun callCheckCNYReciverAndSenderWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        uchat_id: String,
        type: String,
        serviceAPI: Int
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        // Built fresh on each call, so values from an earlier call are never reused.
        var checkRayaSenderRecieverRequestModel = CheckRayaSenderRecieverRequestModel()
        checkRayaSenderRecieverRequestModel.user_id = uchat_id
        checkRayaSenderRecieverRequestModel.type = type

        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val passaccessToken = "Bearer " + PrefManager.getPassaccessToken()
            val mApiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The network call runs on Schedulers.io(), and the observer methods are delivered on
            // the main thread, where they can touch the activity and the progress dialog.
            mApiInterface.callCheckRayaReciverAndSenderThanksAPI(
                passaccessToken,
                "application/json",
                checkRayaSenderRecieverRequestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {

                    // Stays empty if onNext never runs, and onCompleted treats that as no
                    // connection.
                    var checkMerchanrCodeResponseModel: String = ""

                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        // An empty body calls no ServiceCallBack method and only shows the
                        // no-connection handling.
                        if (checkMerchanrCodeResponseModel.length != 0) {


                            var error = "";
                            try {
                                // getString throws if the body is not JSON or has no "error" key,
                                // and the outer catch then treats the body as success. For
                                // example, {"error":""} and {"data":1} both reach success1.
                                val jsonObjectUserLoginMain =
                                    JSONObject(checkMerchanrCodeResponseModel).getString("error")
                                if (jsonObjectUserLoginMain.length == 0) {
                                    success1(checkMerchanrCodeResponseModel)
                                } else {

                                    // A non-empty error must itself be JSON with a "message". If
                                    // message is an object of string arrays and a "title" exists,
                                    // the entries are joined by blank lines. For example,
                                    // {"amount":["Too low"],"pin":["Wrong"]} becomes "Too
                                    // low\n\nWrong". Otherwise the raw message is used. If there
                                    // is no message at all, the result is "".
                                    error = try {
                                        val jsonObjectError =
                                            JSONObject(jsonObjectUserLoginMain)
                                        val errorMessage = jsonObjectError.getString("message")
                                        // Message may hold per-field validation errors; fall back to the raw message
                                        try {
                                            val title = jsonObjectError.getString("title");
                                            val jsonObjectUserLogin = JSONObject(errorMessage);
                                            val jsonIterator = jsonObjectUserLogin.keys()
                                            while (jsonIterator.hasNext()) {
                                                val keyName = jsonIterator.next();
                                                val p_val = jsonObjectUserLogin.getString(keyName)
                                                val json_array = JSONArray(p_val)
                                                for (j in 0 until json_array.length()) {
                                                    val sub_data = json_array.getString(j)
                                                    // The first entry gets no separator, so the text
                                                    // never starts with blank lines.
                                                    if (error.isEmpty())
                                                        error += sub_data;
                                                    else
                                                        error += "\n\n" + sub_data
                                                }
                                            }
                                        } catch (e: Exception) {
                                            error = errorMessage
                                        }
                                        error
                                    } catch (e: Exception) {
                                        ""
                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    serviceCallBack.onError(error, serviceAPI)

                                }


                            } catch (e: Exception) {
                                success1(checkMerchanrCodeResponseModel)
                            }


                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    // In RxJava 1, onCompleted does not follow onError, so the dialog is cancelled
                    // here too. HTTP failures pass the raw error body, while other failures and
                    // unreadable bodies pass "".
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            if (e is HttpException) {
                                val errorBody = (e as HttpException).response()!!.errorBody()
                                val errorMessage = errorBody!!.string()
                                serviceCallBack.onError(errorMessage, serviceAPI)
                            } else {
                                serviceCallBack.onError("", serviceAPI)
                            }
                        } catch (e1: Exception) {
                            serviceCallBack.onError("", serviceAPI)
                            e1.printStackTrace()
                        }
                    }

                    // string() reads the whole body in one go, so the value is kept for
                    // onCompleted.
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        checkMerchanrCodeResponseModel =
                            productCategoryResponseModel.string()
                    }

                })
        } catch (e: Exception) {
            // An exception while building or subscribing is only printed, and no callback is made.
            e.printStackTrace()
        }
    }


    /**
     * Hands the raw response JSON to the caller along with the stored request tag.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }
}
