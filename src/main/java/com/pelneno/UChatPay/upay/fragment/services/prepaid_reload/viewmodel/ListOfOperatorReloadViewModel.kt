/*
 * Fetches the list of mobile billing operators from the partner billing endpoint, using the access
 * token stored in PrefManager. The request runs on the IO scheduler and its callbacks run on the
 * main thread. The whole body is read in onNext and checked in onCompleted. An empty "error"
 * field, or a body that cannot be read as JSON, is handed back raw through the ServiceCallBack
 * together with the caller's request code. A non-empty error is shown in a failure alert. HTTP
 * errors go to Utility.onErrorResponse, and any other error shows the check-connection alert.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.viewmodel

import android.app.Activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ListOfOperatorReloadViewModel : ViewModel() {
    /**
     * Set at the start of callListOfOperatorReloadWebservice, and read later by the observer
     * callbacks and success1, so that method must run first.
     */
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * The request code is returned unchanged with the response, so the caller's ServiceCallBack
     * can tell which request finished.
     */
    private var serviceAPI: Int = 0
    private var getResult: String? = null


    var _mIDDList: MutableLiveData<ArrayList<BillServicesResponseModel>> = MutableLiveData()


    /**
     * Exposes _mIDDList as read-only LiveData, so observers can read it but cannot post to it.
     */
    val mIDDList: LiveData<ArrayList<BillServicesResponseModel>>
        get() = this._mIDDList

    fun callListOfOperatorReloadWebservice(
            activity: Activity,
            serviceCallBack: ServiceCallBack,
            serviceAPI: Int
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        try {
            // Shown before the request starts; both onCompleted and onError cancel it.
            AppProgressBar.getInstance().showProgress(mActivity)
            val passaccessToken = PrefManager.getPassaccessToken()
            val apiInterface: ApiInterface =
                    ApiClient.getApiClient().create(ApiInterface::class.java)
            // subscribeOn sends the network call to the IO scheduler. observeOn delivers the
            // callbacks on the main thread, where the progress bar and dialogs can be changed.
            apiInterface.callListBillingAPI("api/partner/billing/list-billing?type=mobile", "Bearer " + passaccessToken, "application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Holds the raw body text. It stays empty if onNext never ran, and
                        // onCompleted treats that case as no connection.
                        var checkMerchanrCodeResponseModel: String = ""

                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()

                            if (checkMerchanrCodeResponseModel != null ) {
                                // An empty body means nothing usable arrived, so the no-internet
                                // message is shown instead of a result.
                                if(checkMerchanrCodeResponseModel.length != 0) {



                                    try {
                                        // If the body is not a JSON object, or has no "error" key,
                                        // an exception is thrown and the outer catch passes the
                                        // body on as a success. For example, {"data":[]} reaches
                                        // success1 through that catch, and {"error":""} reaches it
                                        // through the length check.
                                        val errorObj = JSONObject(checkMerchanrCodeResponseModel)
                                        val error = errorObj.getString("error")
                                        if (error!!.length == 0) {
                                            success1(checkMerchanrCodeResponseModel)
                                        } else {
                                            // Field errors are joined into one text; otherwise the plain message is shown
                                            var errorMsg = ""
                                            try {
                                                val messageObj = JSONObject(error)
                                                val message = messageObj.getString("message")

                                                // If the message holds
                                                // {"mobile":["A","B"],"amount":["C"]}, the loop
                                                // builds "A\n\nB\n\nC", in the order the keys
                                                // iterate.
                                                try {
                                                    val errorMsgJson = JSONObject(message)
                                                    val iter = errorMsgJson.keys()
                                                    var errorAmount = ""
                                                    while (iter.hasNext()) {
                                                        val key = iter.next()
                                                        // Each field value must parse as a JSON array. If
                                                        // one does not, the catch below drops any text
                                                        // joined so far and shows the whole message instead.
                                                        val jsonMobileNo = JSONArray(errorMsgJson.getString(key))
                                                        for (i in 0 until jsonMobileNo.length()) {
                                                            if (errorAmount.length == 0) {
                                                                errorAmount += jsonMobileNo.getString(i)
                                                            } else {
                                                                errorAmount += "\n\n" + jsonMobileNo.getString(i)
                                                            }
                                                        }

                                                    }
                                                    errorMsg = errorAmount

                                                } catch (e: Exception) {
                                                    errorMsg = message
                                                }
                                            } catch (e: Exception) {
                                                // "error" is not JSON with a message, so it is shown as it stands
                                                errorMsg = error
                                            }

                                            AppProgressBar.getInstance().cancelProgress()
                                            // The alert receives the readable error text and also
                                            // the raw response body.
                                            BaseActivity.failedAlert(
                                                    mActivity,
                                                    errorMsg,
                                                    checkMerchanrCodeResponseModel

                                            )
                                        }
                                    } catch (e: Exception) {
                                        success1(checkMerchanrCodeResponseModel)
                                    }













                                } else{
                                    Utility.getInstance().nointernetConnection(mActivity)
                                }
                            }else{
                                Utility.getInstance().nointernetConnection(mActivity)
                            }

                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                // An HTTP error status comes with a body that
                                // Utility.onErrorResponse turns into a message. Every other
                                // Throwable gets the generic check-connection alert.
                                if (e is HttpException) {
                                    // If the response or its error body is missing, the !! throws,
                                    // and the catch below shows the generic alert.
                                    val responseBody = e.response()!!.errorBody()
                                    val response = responseBody!!.string()

                                    Utility.getInstance().onErrorResponse(mActivity, response)
                                } else {
                                    Utility.getInstance().failedAlert(
                                            mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                            mActivity.resources.getString(R.string.plz_check_internet_connection)
                                    )

                                }
                            } catch (err: Exception) {
                                Utility.getInstance().failedAlert(
                                        mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )

                                err.printStackTrace()
                            }

                        }

                        // string() consumes the body, so it is read once here and stored for
                        // onCompleted to inspect.
                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()

                        }
                    })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Passes the raw response text and the stored request code to the callback. It depends on the
     * lateinit serviceCallBack having been set by the request method.
     */
    protected fun success1(getString: String) {
        this.serviceCallBack.onRequestComplete(getString, this.serviceAPI)
    }
}
