/*
 * Posts a spin-and-wheel notification for a given uuid4 and uchat_id. callSentNotificationAPI
 * stores the activity, callback and request code, then fills a
 * SpinAndWheelNotificationRequestModel. It sends the model with a bearer token from PrefManager
 * and a JSON content type, running on the IO scheduler and observing on the main thread. The reply
 * body is read into the observer's own field in onNext, and error bodies are read in onError. No
 * progress bar or alert is shown on either path.
 */
package com.pelneno.UChatPay.upay.fragment.spinningwheel.viewmodel

import android.app.Activity

import com.pelneno.UChatPay.upay.fragment.spinningwheel.model.SpinAndWheelNotificationRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.PrefManager

import okhttp3.ResponseBody

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SpinAndWheelSentNotificationViewModel {

    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    private var serviceAPI: Int = 0

    lateinit var getResult: String

    /**
     * No try block surrounds the setup, so an exception while creating the service or the call
     * reaches the caller.
     */
    fun callSentNotificationAPI(activity: Activity, uuid4: String, uchat_id: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val request = SpinAndWheelNotificationRequestModel()
        request.uuid4 = uuid4
        request.uchat_id = uchat_id

        val apiServices = ApiClient.getApiClient().create(ApiInterface::class.java)
        // The first argument is "Bearer " plus whatever token PrefManager returns at the moment of
        // the call.
        apiServices.callSpinWinNotificationAPI("Bearer " + PrefManager.getPassaccessToken(), "application/json", request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onCompleted() {

                    if (productCategoryResponseModel != null && productCategoryResponseModel!!.length == 0) {
                        // not response
                    }
                }

                override fun onError(e: Throwable) {

                    try {
                        // The cast succeeds only for HTTP errors; other throwables and a missing
                        // error body end in the catch and are only logged.
                        val error = (e as retrofit2.adapter.rxjava.HttpException).response()!!.errorBody()
                        val getString = error!!.string()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }

                }

                override fun onNext(ProductListResponseModel: ResponseBody) {
                    // string() consumes the body, so it is read once here and kept in the field
                    // below.
                    productCategoryResponseModel = ProductListResponseModel.string()
                }

                var productCategoryResponseModel = ""

            })
    }
}
