/*
 * Sends a delete-bank request through Retrofit and RxJava and reports the outcome to a
 * ServiceCallBack, tagged with the caller's serviceAPI code. callDeleteBankAPI first stores the
 * activity, bank id, callback and code in fields. It then shows a progress spinner and posts a
 * DeleteBankRequestModel with a bearer token from PrefManager, running the call on an IO thread
 * and observing it on the main thread. onNext buffers the body, and onCompleted hands it to
 * checkSaveBnakResponse. That method treats an empty "error" field or unparseable JSON as success,
 * and otherwise joins the server's messages into a failure alert.
 */
package com.pelneno.UChatPay.upay.fragment.onlinedeposit.viewmodel

import android.app.Activity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.model.DeleteBankRequestModel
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

class DeleteBankViewModel {

    var bankId: String = ""
    /**
     * Code supplied by the caller and passed back in both onRequestComplete and onError, so one
     * ServiceCallBack can tell its requests apart.
     */
    private var serviceAPI = 0
    lateinit var getResult: String
    /**
     * These lateinit fields are read by the observer, checkSaveBnakResponse and success1, so they
     * must be assigned by callDeleteBankAPI before any of those run.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack

    fun callDeleteBankAPI(activity: Activity, bankId: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.bankId = bankId
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val body = DeleteBankRequestModel()
        body.bank_id = bankId
        AppProgressBar.getInstance().showProgress(mActivity)
        ApiClient.getApiClient().create(ApiInterface::class.java)
                .callDeleteBankAPI("Bearer " + PrefManager.getPassaccessToken(), "application/json", body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResponseBody> {

                    // Holds the raw body text read in onNext; if no item arrives it stays empty,
                    // and onCompleted then shows the no-connection message.
                    var productCategoryResponseModel = ""
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (productCategoryResponseModel.isNotEmpty()) {
                            checkSaveBnakResponse(productCategoryResponseModel)
                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        try {
                            AppProgressBar.getInstance().cancelProgress()
                            // The error body is read but not shown; the caller only gets notified
                            (e as HttpException).response().errorBody()!!.string()
                            serviceCallBack.onError(mActivity.resources.getString(R.string.success), serviceAPI)
                        } catch (ex: Exception) {
                            serviceCallBack.onError(mActivity.resources.getString(R.string.success), serviceAPI)
                            ex.printStackTrace()
                        }

                    }

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // The body is read into a string here, in onNext, and kept so that
                        // onCompleted can parse it later.
                        this.productCategoryResponseModel = productCategoryResponseModel.string()
                    }
                })
    }

    fun checkSaveBnakResponse(getString: String) {
        if (getString.isNullOrEmpty()) {
            Utility.getInstance().nointernetConnection(mActivity)
            return
        } else {

            try {
                val jsonObject = JSONObject(getString)
                // A missing "error" key, or a body that is not a JSON object, throws here, and the
                // outer catch then treats the response as success.
                val error = jsonObject.getString("error")
                if (error.isEmpty()) {
                    success1(getString)
                } else {
                    var msg = ""
                    try {
                        // The error value must itself be JSON with a "message" key; otherwise msg
                        // stays empty and the alert shows no text.
                        val object1 = JSONObject(error)
                        val msgresult = object1.getString("message")
                        try {
                            // Field errors: each key maps to an array of messages
                            var jsonObject1 = JSONObject(msgresult);
                            val iterator = jsonObject1.keys()
                            while (iterator.hasNext()) {
                                val key = iterator.next()
                                val value = jsonObject1.getString(key);

                                val jsonArray = JSONArray(value)
                                for (i in 0 until jsonArray.length()) {
                                    val message = jsonArray.getString(i)
                                    // Messages are joined with a blank line, so
                                    // {"bank_id":["a","b"]} yields "a\n\nb".
                                    if (msg.isEmpty()) {
                                        msg += message
                                    } else {
                                        msg += "\n\n" + message
                                    }

                                }
                            }
                        } catch (e: Exception) {
                            // Any parse failure, such as message being plain text, discards what
                            // was gathered so far and uses the raw message string instead.
                            msg = msgresult
                        }

                    } catch (e: Exception) {

                    }

                    AppProgressBar.getInstance().cancelProgress()
                    BaseActivity.failedAlert(BaseActivity.getActivecontext(), msg, getString)
                }
            } catch (e: Exception) {
                success1(getString)
            }

        }
    }

    /**
     * Ignores the body and sends the success string to the callback; if the callback or the
     * resource lookup throws, a generic alert is shown instead.
     */
    protected fun success1(getString: String) {
        try {
            serviceCallBack.onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)
        } catch (ex: Exception) {
            BaseActivity.failedAlert(BaseActivity.getActivecontext(), "Something wrong, please report to UPay support team.", "")
        }

    }
}
