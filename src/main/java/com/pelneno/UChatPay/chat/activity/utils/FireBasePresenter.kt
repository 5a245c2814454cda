/*
 * Asks a remote service whether the app is under maintenance and, if so, blocks the activity with
 * a full-screen dialog. callFCMAPI stores the activity and sends the application id with a Basic
 * auth header on an IO thread. The body is collected on the main thread, and onCompleted hands it
 * to checkResponse, which calls alertMaintenance when the JSON result is true. mActivity is
 * lateinit and is set only in callFCMAPI, so checkResponse and alertMaintenance must not run
 * before that call. The shared INSTANCE keeps whichever activity was passed to it last.
 */
package com.pelneno.UChatPay.chat.activity.utils

import android.app.Activity
import android.app.Dialog
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.utility.Utility

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FireBasePresenter {
    lateinit var mActivity: Activity
    fun callFCMAPI(activity: Activity, application_id: String) {
        mActivity = activity
        val requestModel = FireBaseRequestModel()
        requestModel.application_id = application_id
        // The credential string is Base64-encoded with NO_WRAP, so the header value has no line
        // breaks.
        val data = "YOUR_FCM_USERNAME:YOUR_FCM_PASSWORD".toByteArray(charset("UTF-8"))
        val auth = "Basic " + Base64.encodeToString(data, Base64.NO_WRAP)
        try {
            val apiService = ApiClient.getFCMApiClient().create(ApiInterface::class.java)
            val observable = apiService.callFireBaseAPI(auth, requestModel)
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onCompleted() {
                            // An empty body, because onNext never ran or the response was empty,
                            // skips parsing.
                            if (productCategoryResponseModel.isNotEmpty()) checkResponse(productCategoryResponseModel)
                        }

                        override fun onError(e: Throwable) {
                            try {
                                // For HTTP errors the error body is read and discarded, and the
                                // alert appears only if that read throws, for example when
                                // response() or errorBody() is null. Other errors end here with
                                // nothing shown.
                                if (e is HttpException) {
                                    val responseBody = e.response()!!.errorBody()
                                    responseBody!!.string()
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                Utility.getInstance().failedAlert(mActivity,
                                        mActivity.resources
                                                .getString(R.string.plz_check_internet_connection),
                                        mActivity.resources
                                                .getString(R.string.plz_check_internet_connection)
                                )
                            }
                        }

                        // Holds the body read in onNext. string() consumes the ResponseBody, so it
                        // is read only here.
                        var productCategoryResponseModel: String = ""
                        override fun onNext(response: ResponseBody) {
                            productCategoryResponseModel = response.string()
                        }
                    })
        } catch (e: Exception) {
        }
    }

    fun checkResponse(getString: String) {
        try {
            val jsonObject = JSONObject(getString)
            // For example, {"result":true,"maintenance_description":"Down"} opens a dialog that
            // reads Down. Invalid JSON or a missing key throws into the empty catch, so no dialog
            // appears.
            val result = jsonObject.getBoolean("result")
            if (result) {
                val description = jsonObject.getString("maintenance_description")
                alertMaintenance(description)
            }
        } catch (e: Exception) {
        }
    }

    protected fun alertMaintenance(getString: String) {
        val dialog = Dialog(mActivity)
        val view = mActivity.layoutInflater.inflate(R.layout.dialog_check_maintaince, null)
        dialog.setContentView(view)
        // The dialog cannot be cancelled, so the only way out is the button, which finishes the
        // activity.
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val tv_maintain_description = view.findViewById<TextView>(R.id.tv_maintain_description)
        val btn_try_again = view.findViewById<Button>(R.id.btn_try_again)
        tv_maintain_description.text = getString
        btn_try_again.setOnClickListener { mActivity.finish() }
        dialog.show()
    }

    companion object {
        val INSTANCE = FireBasePresenter()
    }
}
