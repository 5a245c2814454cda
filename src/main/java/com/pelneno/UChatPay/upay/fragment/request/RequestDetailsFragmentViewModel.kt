/*
 * Sends a fund request to the server and loads the list of request categories, then routes each
 * JSON reply to the completion screen, to shared category lists or to an error alert. Each entry
 * point stores the activity, callback and API code in fields before subscribing, and
 * checkResponse, success and success2 read those fields later, so an entry point must run first.
 * Every reply is judged the same way: an empty or unreadable "error" field counts as success, and
 * anything else has its message flattened and shown through BaseActivity.failedAlert. Two
 * AsyncTask inner classes make the same two requests through RestClient. Results leave through
 * static BaseActivity fields, a fragment transaction and ServiceCallBack.onRequestComplete.
 */
package com.pelneno.UChatPay.upay.fragment.request

import android.app.Activity
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RadioButton

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.request.model.RequestAmountRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import okhttp3.ResponseBody

/**
 * One instance serves both requests, and each entry point overwrites the shared fields, so two
 * overlapping calls on the same instance see the later call's activity, radio id and callback.
 */
class RequestDetailsFragmentViewModel {
    /**
     * View id of the checked radio button; it is looked up with findViewById, and its label
     * decides the transfer type. success treats 1111 specially and skips the lookup.
     */
    var radioId: Int = 0
    /**
     * Base64 JPEG data without a data-URI prefix; an empty value means no receipt image is
     * attached.
     */
    var encodedFile: String = ""
    lateinit var categoryID: String
    /**
     * Raw response text passed from an AsyncTask's background step to its UI step; doInBackground
     * always returns an empty string, so this field carries the real result.
     */
    lateinit var getResult: String
    /**
     * Used only by transferDetailsAsyntask, which creates it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private var transferDetailsProgress: ProgressDialog? = null
    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Opaque code handed back unchanged through onRequestComplete, so the caller can tell which
     * request finished.
     */
    private var serviceAPI: Int = 0

    /**
     * Builds the fund-request body from the arguments and from BaseActivity's static request
     * fields, then posts it. On the main thread it either opens the completion screen through
     * success or shows an alert, and the progress indicator is cancelled on every callback path.
     */
    fun callTransferDetailsAPI(
        activity: Activity,
        radioId: Int,
        categoryID: String,
        encodedFile: String,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {
        // Stored on the instance because the observer and success read these values after this
        // method has returned.
        this.mActivity = activity
        this.radioId = radioId
        this.categoryID = categoryID
        this.encodedFile = encodedFile
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val jsonObject = JSONObject()
        val timestampParameter: String
        // The receipt takes one of two shapes: with an image, an object wrapping a one-element
        // array of {"image": data-URI}; without one, the literal array text "[{}]".
        if (encodedFile != "") {
            var i = 0
            // The body runs once, as i goes from 0 to 1. On a JSONException the break leaves
            // jsonObject without an image, but the wrapping below still happens.
            while (i <= 0) {
                try {
                    jsonObject.put(
                        "image",
                        "data:image/jpeg;base64,$encodedFile"
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                    break
                }

                i++
            }
            var jsonParameterArr = JSONArray()
            jsonParameterArr.put(jsonObject)
            var jsonParameterObj = JSONObject()
            jsonParameterObj.put("", jsonParameterArr)
            timestampParameter = jsonParameterObj.toString()
        } else {

            timestampParameter = "[{}]"
        }
        // The cast throws if radioId is not a RadioButton in the current layout, and this line
        // sits outside the try below, so the exception reaches the caller.
        val radioButton = mActivity.findViewById(radioId) as RadioButton


        var requestAmountRequestModel = RequestAmountRequestModel()
        requestAmountRequestModel.sk = BaseActivity.getSK("request")
        // Thousands separators are stripped, so "1,250.50" is sent as "1250.50".
        requestAmountRequestModel.amount =
            BaseActivity.requestAmount.toString().replace(",", "")
        // The test is against the button's displayed text, so a label change switches the branch.
        // Transfer type "1" sends upay_id, and "2" sends the phone number without a country code.
        if (radioButton.text == "Zapp ID") {
            requestAmountRequestModel.upay_id = BaseActivity.requestUpayID

            requestAmountRequestModel.transfer_by = "1"

        } else {
            requestAmountRequestModel.receiver_contact_number = BaseActivity.requestPhone

            requestAmountRequestModel.transfer_by = "2"
        }
        requestAmountRequestModel.reference = BaseActivity.requestRef

        requestAmountRequestModel.category_id = categoryID
        requestAmountRequestModel.receipt = timestampParameter

        // The try covers only building and subscribing; the reply is handled later, inside the
        // observer's own try blocks.
        try {
            AppProgressBar.getInstance()
                .showProgress(mActivity)
            val mApiInterface =
                ApiClient.getApiClient().create(ApiInterface::class.java)
            // Subscribed on the IO scheduler and observed on the main thread, so the callbacks
            // below may touch views and show dialogs.
            mApiInterface.callRequestDetailsConfirmAPI(
                "Bearer ${PrefManager.getPassaccessToken()}",
                "application/json",
                requestAmountRequestModel
            )
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(object : Observer<ResponseBody> {
                    // RxJava 1 calls onNext with the body and then onCompleted. An empty buffer
                    // here means no body arrived, and that is reported as no connection.
                    override fun onCompleted() {
                        AppProgressBar.getInstance()
                            .cancelProgress()
                        if (productCategoryResponseModel.length != 0) {
                            try {
                                val jsonObject = JSONObject(productCategoryResponseModel)
                                // A reply without an "error" key throws here, and the outer catch
                                // treats it as success; an empty "error" string is also success.
                                val getError = jsonObject.getString("error")
                                if (getError.length == 0) {
                                    success(productCategoryResponseModel)
                                } else {
                                    var getErrorMessage = ""
                                    var errorMessage: String? = null
                                    // If "error" is not an object or has no "message",
                                    // errorMessage stays null and the alert shows an empty
                                    // message.
                                    try {
                                        errorMessage =
                                            JSONObject(getError).getString("message")
                                    } catch (e: Exception) {
                                    }
                                    if (errorMessage != null) {
                                        // The message is either plain text or a map of field -> list of messages
                                        try {
                                            val objectfinal =
                                                JSONObject(errorMessage)
                                            var key: String
                                            val iters = objectfinal.keys()
                                            // Each field maps to an array of strings, and all of
                                            // them are joined with a blank line between, e.g.
                                            // {"amount":["Too low"],"reference":["Required"]}
                                            // gives "Too low\n\nRequired".
                                            while (iters.hasNext()) {
                                                key = iters.next()
                                                val value = objectfinal.getString(key)
                                                val part = JSONArray(value)
                                                for (j in 0 until part.length()) {
                                                    val extractedValue = part.getString(j)
                                                    getErrorMessage = if (getErrorMessage.length == 0) {
                                                        getErrorMessage + extractedValue
                                                    } else {
                                                        "$getErrorMessage\n\n$extractedValue"
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            // Reached when the message is plain text or a value is
                                            // not an array; any partly joined text is replaced by
                                            // the raw message.
                                            getErrorMessage = errorMessage
                                        }
                                    }
                                    AppProgressBar.getInstance()
                                        .cancelProgress()
                                    BaseActivity.failedAlert(
                                        mActivity,
                                        getErrorMessage,
                                        productCategoryResponseModel
                                    )
                                }
                            } catch (e: Exception) {
                                // Any parse failure, including a non-JSON body, goes to success.
                                // That method still requires a "data" object and otherwise only
                                // logs.
                                success(productCategoryResponseModel)
                            }
                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    // Non-HTTP failures fail the cast, and a missing error body fails the !!. Both
                    // end in the no-connection dialog.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            val httpException = e as HttpException
                            val response = httpException.response().errorBody()!!
                            val errorResponse = response.string()
                            // HTTP error bodies for the fund request go to
                            // Utility.onErrorResponse, whereas the categories request parses them
                            // with checkResponse.
                            Utility.getInstance().onErrorResponse(mActivity , errorResponse)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    // Per-subscription buffer: each call creates its own observer, so overlapping
                    // requests never share this string.
                    var productCategoryResponseModel : String = ""
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // ResponseBody.string() consumes the body, so it is read once here and
                        // kept as text for onCompleted.
                        this.productCategoryResponseModel = productCategoryResponseModel.string()
                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Fetches the category list from an explicit URL and passes both success bodies and HTTP error
     * bodies to checkResponse. No progress indicator is shown for this request.
     */
    fun callCategoriesAPI(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        try {
            val mApiInterface =
                ApiClient.getApiClient().create(ApiInterface::class.java)
            mApiInterface.callGetCategoriesDetailsAPI(
                "${AppConfig.PRODUCTION_URL}/api/get-category" ,
                "Bearer ${PrefManager.getPassaccessToken()}",
                "application/json"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe(object : Observer<ResponseBody> {
                    override fun onCompleted() {
                        if (productCategoryResponseModel.length != 0) {
                            checkResponse(productCategoryResponseModel)
                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        try {
                            val httpException = e as HttpException
                            val response = httpException.response().errorBody()!!
                            val errorResponse = response.string()
                            // An error body is judged like a normal reply, so a 4xx body whose
                            // "error" can't be read still reaches success2 and must then pass its
                            // "data" parse.
                            checkResponse(errorResponse)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    var productCategoryResponseModel : String = ""
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        this.productCategoryResponseModel= productCategoryResponseModel.string()
                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shared reply handler for the categories request. Empty text means no connection, and an
     * empty or unreadable "error" field routes to success2. Anything else shows failedAlert with
     * the flattened message. It needs mActivity and the callback fields set by callCategoriesAPI.
     */
    fun checkResponse(getString: String) {
        if (getString.length == 0) {
            Utility.getInstance().nointernetConnection(mActivity)
        } else {
            try {
                val jsonObject = JSONObject(getString)
                val getError = jsonObject.getString("error")
                if (getError.length == 0) {
                    success2(getString)
                } else {
                    var getErrorMessage = ""
                    var errorMessage: String? = null
                    try {
                        errorMessage = JSONObject(getError).getString("message")
                    } catch (e: Exception) {
                    }

                    if (errorMessage != null) {
                        // The message is either plain text or a map of field -> list of messages
                        try {
                            val objectfinal = JSONObject(errorMessage)
                            var key: String
                            val iters = objectfinal.keys()
                            while (iters.hasNext()) {
                                key = iters.next()
                                val value = objectfinal.getString(key)
                                val part = JSONArray(value)
                                for (j in 0 until part.length()) {
                                    val extractedValue = part.getString(j)
                                    getErrorMessage = if (getErrorMessage.length == 0) {
                                        getErrorMessage + extractedValue
                                    } else {
                                        "$getErrorMessage\n\n$extractedValue"
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            getErrorMessage = errorMessage
                        }
                    }
                    BaseActivity.failedAlert(mActivity, getErrorMessage, getString)
                }
            } catch (e: Exception) {
                // A non-JSON reply, or one without "error", still goes to success2; if that parse
                // fails, the lists are cleared and an alert with an empty message is shown.
                success2(getString)
            }

        }
    }

    /**
     * RestClient version of the fund request. It mirrors callTransferDetailsAPI but shows a
     * non-cancellable ProgressDialog instead of AppProgressBar.
     */
    private inner class transferDetailsAsyntask : AsyncTask<String?, String?, String?>() {
        override fun onPreExecute() {
            transferDetailsProgress = ProgressDialog(mActivity)
            transferDetailsProgress!!.setTitle("Request Fund")
            transferDetailsProgress!!.setMessage("Please wait..")
            transferDetailsProgress!!.show()
            transferDetailsProgress!!.setCancelable(false)
            transferDetailsProgress!!.setCanceledOnTouchOutside(false)
            super.onPreExecute()
        }

        /**
         * Reads radioId, encodedFile and categoryID from the outer fields, so these must be set
         * before execute. The response goes into getResult rather than into the return value.
         */
        override fun doInBackground(vararg p0: String?): String? {
            val jsonObject = JSONObject()
            val timestampParameter: String
            if (encodedFile != "") {
                var i = 0
                while (i <= 0) {
                    try {
                        jsonObject.put(
                            "image",
                            "data:image/jpeg;base64,$encodedFile"
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        break
                    }

                    i++
                }
                var jsonParameterArr = JSONArray()
                jsonParameterArr.put(jsonObject)
                var jsonParameterObj = JSONObject()
                jsonParameterObj.put("", jsonParameterArr)
                timestampParameter = jsonParameterObj.toString()
            } else {

                timestampParameter = "[{}]"
            }
            val radioButton = mActivity.findViewById(radioId) as RadioButton
            val client = RestClient(
                BaseActivity.getMainURL() + "/api/request-fund"
            )
            client.AddHeader("Authorization", "Bearer ${PrefManager.getPassaccessToken()}")
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("request"))
            client.AddParam(
                "amount",
                BaseActivity.requestAmount.toString().replace(",", "")
            )
            if (radioButton.text == "Zapp ID") {
                client.AddParam("upay_id", BaseActivity.requestUpayID)
                client.AddParam("transfer_by", "1")
            } else {
                // Unlike the Retrofit path, the phone number is sent with BaseActivity.countrycode
                // in front of it.
                client.AddParam("receiver_contact_number", BaseActivity.countrycode + BaseActivity.requestPhone)
                client.AddParam("transfer_by", "2")
            }
            client.AddParam("reference", BaseActivity.requestRef)
            client.AddParam("category_id", categoryID)
            client.AddParam("receipt", timestampParameter)

            try {
                // If this throws, getResult keeps whatever value it already held.
                client.Execute1(RestClient.RequestMethod.POST)
                getResult = client.response
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Runs on the main thread. It dismisses the dialog first, then applies the same error
         * parsing as callTransferDetailsAPI and calls success or failedAlert.
         */
        override fun onPostExecute(result: String?) {
            transferDetailsProgress!!.dismiss()
            if (getResult != null) {
                if (getResult.length != 0) {
                    try {
                        transferDetailsProgress!!.dismiss()
                        val jsonObject = JSONObject(getResult)
                        val getError = jsonObject.getString("error")
                        if (getError.length == 0) {
                            success(getResult)
                        } else {
                            var getErrorMessage = ""
                            var errorMessage: String? = null
                            try {
                                errorMessage = JSONObject(getError).getString("message")
                            } catch (e: Exception) {
                            }
                            if (errorMessage != null) {
                                // The message is either plain text or a map of field -> list of messages
                                try {
                                    var key: String? = null
                                    val objectfinal = JSONObject(errorMessage)
                                    val iters = objectfinal.keys()
                                    while (iters.hasNext()) {
                                        key = iters.next()
                                        val value = objectfinal.getString(key)
                                        val part = JSONArray(value)
                                        for (j in 0 until part.length()) {
                                            val extractedValue = part.getString(j)
                                            getErrorMessage = if (getErrorMessage.length == 0) {
                                                getErrorMessage + extractedValue
                                            } else {
                                                "$getErrorMessage\n\n$extractedValue"
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    getErrorMessage = errorMessage
                                }
                            }
                            BaseActivity.failedAlert(
                                mActivity,
                                getErrorMessage,
                                getResult
                            )
                        }
                    } catch (e: Exception) {
                        success(getResult)
                    }

                    super.onPostExecute(result)
                } else {
                    Utility.getInstance().nointernetConnection(mActivity)
                }
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }

    }

    /**
     * Opens the completion screen only when the reply's "data" field is a JSON object. It saves
     * the full reply in BaseActivity.requestDoneJSON, marks checkrequest, and replaces the
     * container fragment on the back stack, so Back returns here. Any failure, including mActivity
     * not being a PostMainActivity, is only logged.
     */
    protected fun success(getString: String) {
        try {
            val data = JSONObject(getString).getString("data")
            // fails unless "data" holds a JSON object
            JSONObject(data)
            BaseActivity.requestDoneJSON = getString

            BaseActivity.checkrequest = "SUCCESS"
            val fragmentManager = (mActivity as PostMainActivity).supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val rd = RequestDetailsCompleteFragmentView()
            val toolbar: Toolbar = mActivity.findViewById(R.id.toolbar)
            val b = Bundle()
            // An id of 1111 skips the radio lookup and always gives transfer type "1". Any other
            // id uses the same label test as the request builder: the matching label gives "1",
            // and anything else gives "2".
            if (radioId == 1111) {
                b.putString(AppConstants.KEY_U_TRANSFER, "1")
            } else {
                val radioButton = mActivity.findViewById(radioId) as RadioButton
                if (radioButton.text == "Zapp ID") {
                    b.putString(AppConstants.KEY_U_TRANSFER, "1")
                } else {
                    b.putString(AppConstants.KEY_U_TRANSFER, "2")
                }
            }
            // The toolbar is hidden before the commit, and the completion fragment receives
            // KEY_U_TRANSFER through its arguments.
            toolbar.setVisibility(View.GONE)
            rd.setArguments(b)
            fragmentTransaction.replace(
                R.id.container,
                rd as Fragment,
                "UPayRequest"
            )
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilds the five static category lists in BaseActivity from the "data" array, keeping them
     * parallel: index i in every list describes the same category. onRequestComplete is called
     * with the success string and serviceAPI only after all entries parse.
     */
    protected fun success2(getString: String) {
        try {
            // Cleared first, so a repeated fetch replaces the lists rather than appending to them.
            clearCategories()
            val jsonObject = JSONObject(getString)
            val data = jsonObject.getString("data")
            val jsonArray = JSONArray(data)
            for (j in 0 until jsonArray.length()) {
                val categoryObject = JSONObject(jsonArray.get(j).toString())
                // The id is added before the attributes are read, so for a moment CategoryID can
                // be one entry longer than the other lists until the catch clears them all.
                BaseActivity.CategoryID.add(categoryObject.getString("id"))
                // A missing "attributes" object or field ends the loop; the lists are then
                // emptied and onRequestComplete is not called.
                val attributesObject = categoryObject.getJSONObject("attributes")
                BaseActivity.CategoryName.add(attributesObject.getString("name"))
                BaseActivity.CategoryImage.add(attributesObject.getString("image"))
                BaseActivity.CategoryBackgroundImage.add(attributesObject.getString("background_image"))
                BaseActivity.CategorySkipSubCategory.add(attributesObject.getString("skip_sub_category"))
            }
            val messgae = mActivity.resources.getString(R.string.success)
            serviceCallBack.onRequestComplete(messgae, serviceAPI)
        } catch (e: Exception) {
            e.printStackTrace()
            clearCategories()
            // Reports the failure with an empty message plus the raw reply.
            BaseActivity.failedAlert(mActivity, "", getString)
        }
    }

    /**
     * Empties all five lists together, so they keep the same length.
     */
    private fun clearCategories() {
        BaseActivity.CategoryID.clear()
        BaseActivity.CategoryName.clear()
        BaseActivity.CategoryImage.clear()
        BaseActivity.CategoryBackgroundImage.clear()
        BaseActivity.CategorySkipSubCategory.clear()
    }

    /**
     * RestClient version of the categories request. Like callCategoriesAPI, it relies on mActivity
     * and the callback fields being set beforehand, and it hands the body to onPostExecute through
     * getResult.
     */
    private inner class GetCategoriesDetailsAsyntask : AsyncTask<String?, String?, String?>() {
        override fun onPreExecute() {
            val rotation = AnimationUtils.loadAnimation(
                mActivity,
                R.anim.button_rotate
            )
            rotation.setRepeatCount(Animation.INFINITE)
        }

        override fun doInBackground(vararg p0: String?): String? {
            try {
                val client = RestClient(
                    BaseActivity.getMainURL() + "/api/get-category"
                )
                client.AddHeader("Authorization", "Bearer ${PrefManager.getPassaccessToken()}")
                client.AddHeader("Accept", "application/json")

                try {
                    client.Execute1(RestClient.RequestMethod.GET)
                    getResult = client.response
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return ""
        }

        /**
         * Same decision order as checkResponse: empty text gives the no-connection dialog, and
         * otherwise success2 or failedAlert is called, depending on the "error" field.
         */
        override fun onPostExecute(result: String?) {

            if (getResult != null) {
                if (getResult.length != 0) {
                    try {
                        val jsonObject = JSONObject(getResult)
                        val getError = jsonObject.getString("error")
                        if (getError.length == 0) {
                            success2(getResult)
                        } else {
                            var getErrorMessage = ""
                            var errorMessage: String? = null
                            try {
                                errorMessage = JSONObject(getError).getString("message")
                            } catch (e: Exception) {
                            }
                            if (errorMessage != null) {
                                // The message is either plain text or a map of field -> list of messages
                                try {
                                    var key: String? = null
                                    val objectfinal = JSONObject(errorMessage)
                                    val iters = objectfinal.keys()
                                    while (iters.hasNext()) {
                                        key = iters.next()
                                        val value = objectfinal.getString(key)
                                        val part = JSONArray(value)
                                        for (j in 0 until part.length()) {
                                            val extractedValue = part.getString(j)
                                            getErrorMessage = if (getErrorMessage.length == 0) {
                                                getErrorMessage + extractedValue
                                            } else {
                                                "$getErrorMessage\n\n$extractedValue"
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    getErrorMessage = errorMessage
                                }
                            }

                            BaseActivity.failedAlert(
                                mActivity,
                                getErrorMessage,
                                getResult
                            )
                        }


                    } catch (e: Exception) {
                        success2(getResult)
                    }

                    super.onPostExecute(result)
                } else {
                    Utility.getInstance().nointernetConnection(mActivity)
                }
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }
    }

}
