/*
 * Fetches loyalty-point data for a screen: main page details, a filtered list, categories,
 * countries, states, a redeem request and the monthly redeem history. Most call methods first
 * store the activity, the caller's ServiceCallBack and a serviceAPI id in shared fields, show a
 * progress bar, and then start either an RxJava Retrofit request or an AsyncTask built on
 * RestClient. When a body arrives, its "error" field picks the path. It either goes to a success
 * method, which hands the raw JSON to the callback tagged with serviceAPI, or to a failure alert
 * built from the server's message. The history request parses its body into monthly models for an
 * OnResponseCompletedForMonth listener and shows no progress bar. Because all of this state is
 * shared, a call must set the fields before its response is handled, and a later call replaces
 * what an earlier one stored.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.app.Activity
import android.app.ProgressDialog
import android.os.AsyncTask

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.transactionHistory.DailyHistoryModel
import com.pelneno.UChatPay.upay.fragment.upoint.model.UpointMonthlyHistoryModel
import com.pelneno.UChatPay.upay.fragment.upoint.model.UpointViewAllRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Has no lifecycle of its own. Every call method takes an Activity, and that activity is used for
 * the progress bar, string resources and alerts until the next call replaces it.
 */
class UpointInformationScreenFragmentViewModel {
    /**
     * Read by every response path for alerts and the progress bar, so it must be set by a call
     * method before checkResponse or checkResponse1 is used directly. Otherwise the lateinit
     * access throws.
     */
    lateinit var mActivity: Activity
    /**
     * Receives the raw JSON from success through success3. The history call does not set it,
     * because success4 reports to onResponseCompletedForMonth instead.
     */
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Caller-chosen number echoed back with every onRequestComplete. One callback can tell apart
     * the requests it started, for example the category list from the country list.
     */
    private var serviceAPI: Int = 0
    /**
     * Set only by callMonthlyTransactionHistoryAPI and read only in success4. A history response
     * arriving before that assignment would hit an uninitialized lateinit.
     */
    lateinit var onResponseCompletedForMonth: OnResponseCompletedForMonth
    /**
     * Carries the response text from an AsyncTask's background thread to its onPostExecute on the
     * main thread. All task classes write the same field, so two tasks running at once can read
     * each other's body.
     */
    private var getResult: String? = null
    private var accountDetailsProgress: ProgressDialog? = null
    //Category
    lateinit var categoryID: String
    //UPoint Redeem
    var productID = ""
    /**
     * These redeem values are copied here by callUpointRedeemPointWebservice because
     * UpointRedeemPointsAsyntask reads them later on its background thread rather than receiving
     * them as execute arguments.
     */
    var customerName = ""
    var contactNumber = ""
    var street = ""
    var postalCode = ""
    var stateID = ""
    var cashConverter = ""
    var redeemAmount = ""
    var redeemUPoint = ""

    //UPoint MainPage Information
    fun callUpointMainPageWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        // The shared fields are assigned before the request starts because the observer callbacks
        // and checkResponse read them when the response arrives, not when the request is built.
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        try {
            // Shown before subscribing. Each path through onCompleted and onError cancels it
            // first, so the bar closes whether the request succeeds, fails or returns nothing.
            AppProgressBar.getInstance().showProgress(mActivity)
            val api = ApiClient.getApiClient().create(ApiInterface::class.java)

            // Subscribed on the IO scheduler and observed on the Android main thread, so the
            // network work runs off the UI thread while the callbacks below can touch views and
            // show dialogs.
            api.callUpointMainPageAPI(AppConfig.PRODUCTION_URL + "/api/loyalty-points/details", "Bearer " + PrefManager.getPassaccessToken(), "application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Empty until onNext stores the body. If the stream completes without a
                        // value, or with an empty body, onCompleted still sees "" and reports no
                        // internet connection.
                        var productCategoryResponseModel = ""

                        // In RxJava 1, onCompleted runs only when the stream ends without error.
                        // An HTTP error status therefore never reaches this method; it arrives in
                        // onError.
                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            if (productCategoryResponseModel.length != 0) {
                                checkResponse(productCategoryResponseModel)
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        // Any other Throwable, such as a timeout or a missing network, gets the
                        // generic "check internet connection" alert.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                if (e is HttpException) {
                                    // For an HTTP error status, the error body goes through the
                                    // same checkResponse. A server error with an "error" field is
                                    // shown as an alert, while a body without one gets the
                                    // generic alert.
                                    val body = e.response()!!.errorBody()
                                    // A missing response or error body makes the `!!` throw.
                                    // Unreadable or non-JSON text makes the JSONObject constructor
                                    // throw. Both cases land in the catch below and show the
                                    // generic alert.
                                    val responseString = body!!.string()
                                    // optString returns "" when the key is absent, so a body like
                                    // {"message":"x"} takes the generic alert instead of
                                    // checkResponse.
                                    if (JSONObject(responseString).optString("error").length != 0) {
                                        checkResponse(responseString)
                                    } else {
                                        Utility.getInstance().failedAlert(mActivity,
                                                mActivity.resources.getString(R.string.plz_check_internet_connection),
                                                mActivity.resources.getString(R.string.plz_check_internet_connection))
                                    }
                                } else {
                                    Utility.getInstance().failedAlert(mActivity,
                                            mActivity.resources.getString(R.string.plz_check_internet_connection),
                                            mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        // string() reads the whole body, and the body can be read only once. The
                        // text is kept in the observer field until onCompleted handles it.
                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            this.productCategoryResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    //UPoint MainPage Information: response handling
    fun checkResponse(getString: String) {
        // Main-page counterpart of checkResponse1. The only difference is that a success goes
        // through success instead of success1.
        if (getString.length == 0) {
            Utility.getInstance().nointernetConnection(mActivity)
        } else {

            try {
                // An "error" value of "" means success. If the body is not a JSON object or has no
                // "error" key, the constructor or getString throws and the catch at the end also
                // treats the body as a success.
                val jsonObject = JSONObject(getString)
                val errorValue = jsonObject.getString("error")
                if (errorValue.length == 0) {
                    success(getString)
                } else {
                    // Builds the alert text from a nested error. For example, error =
                    // {"message":"{\"phone\":[\"Too short\",\"Digits
                    // only\"],\"name\":[\"Required\"]}"} gives "Too short\n\nDigits
                    // only\n\nRequired". Arrays are taken in the order keys() returns them, and
                    // the first string has no leading separator.
                    var CONSOLIDATED_ERROR_MESSAGE_STRING = ""
                    run {
                        val serverMessage: String
                        try {
                            // If "error" is not itself a JSON object with a "message" string, the
                            // block exits early. The alert is then shown with an empty message and
                            // the raw body.
                            val jsonObject1 = JSONObject(errorValue)
                            serverMessage = jsonObject1.getString("message")
                        } catch (e: Exception) {
                            return@run
                        }

                        try {
                            // A plain-text message such as "Invalid token" is not JSON, so this
                            // constructor throws and the catch shows that text unchanged.
                            val jsonObject2 = JSONObject(serverMessage)
                            val keyValue = jsonObject2.keys()
                            while (keyValue.hasNext())
                            //loop will run till there are values with keys
                            {
                                val key = keyValue.next()
                                val value = jsonObject2.getString(key)

                                // If any key's value is not a JSON array, the catch below replaces
                                // everything gathered so far with the whole message string,
                                // including strings from keys that did parse.
                                val jsonArray = JSONArray(value)
                                for (i in 0 until jsonArray.length()) {
                                    if (CONSOLIDATED_ERROR_MESSAGE_STRING.length == 0) {
                                        CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "" + jsonArray.getString(i)
                                    } else {
                                        CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "\n\n" + jsonArray.getString(i)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            CONSOLIDATED_ERROR_MESSAGE_STRING = serverMessage
                        }
                    }

                    AppProgressBar.getInstance().cancelProgress()
                    // Receives the combined message and the raw body. The progress bar is
                    // cancelled again right before, so the alert does not open over a spinner.
                    BaseActivity.failedAlert(mActivity, CONSOLIDATED_ERROR_MESSAGE_STRING, getString)
                }

            } catch (e: Exception) {
                // Reached for non-JSON text, a JSON array, or an object without "error". All of
                // these are passed on as if the request had succeeded.
                success(getString)
            }

        }
    }


    //UPoint ViewAll Information
    fun callUpointViewAllWebservice(activity: Activity, serviceCallBack: ServiceCallBack, categoryID: String, pointFrom: String, pointTo: String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        // The category is kept in a field as well as sent in the request model, because
        // UpointViewAllAsyntask reads categoryID from this field.
        this.categoryID = categoryID

        val upointViewAllRequestModel = UpointViewAllRequestModel()
        // The key "upoint" selects which value BaseActivity.getSK returns. The same key is used by
        // every request in this class that sends an sk.
        val sk = BaseActivity.getSK("upoint")
        upointViewAllRequestModel.sk = sk
        upointViewAllRequestModel.category_id = categoryID
        upointViewAllRequestModel.points_from = pointFrom
        // The range bounds go into the model as the caller passed them. This method applies no
        // check or conversion to them.
        upointViewAllRequestModel.points_to = pointTo

        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val api = ApiClient.getApiClient().create(ApiInterface::class.java)

            // Unlike the main page and category calls, no URL is passed here. The request model
            // carries sk, category and point range in place of query parameters.
            api.callUpointViewAllAPI("Bearer " + PrefManager.getPassaccessToken(), "application/json", upointViewAllRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            if (productCategoryResponseModel.length != 0) {
                                try {
                                    // Repeats checkResponse inline, but hands a success to
                                    // success1. An empty "error" or a body that fails to parse as
                                    // a JSON object both count as success.
                                    val jsonObject = JSONObject(productCategoryResponseModel)
                                    val errorValue = jsonObject.getString("error")
                                    if (errorValue.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        var CONSOLIDATED_ERROR_MESSAGE_STRING = ""
                                        run {
                                            val serverMessage: String
                                            try {
                                                val jsonObject1 = JSONObject(errorValue)
                                                serverMessage = jsonObject1.getString("message")
                                            } catch (e: Exception) {
                                                return@run
                                            }

                                            try {
                                                val jsonObject2 = JSONObject(serverMessage)
                                                val keyValue = jsonObject2.keys()
                                                while (keyValue.hasNext())
                                                //loop will run till there are values with keys
                                                {
                                                    val key = keyValue.next()
                                                    val value = jsonObject2.getString(key)

                                                    val jsonArray = JSONArray(value)
                                                    for (i in 0 until jsonArray.length()) {
                                                        if (CONSOLIDATED_ERROR_MESSAGE_STRING.length == 0) {
                                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "" + jsonArray.getString(i)
                                                        } else {
                                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "\n\n" + jsonArray.getString(i)
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                CONSOLIDATED_ERROR_MESSAGE_STRING = serverMessage
                                            }
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        // The same two-blank-line joining as in checkResponse
                                        // applies. For example, an error message of
                                        // {"points_to":["Must be a number"]} gives the alert text
                                        // "Must be a number".
                                        BaseActivity.failedAlert(mActivity, CONSOLIDATED_ERROR_MESSAGE_STRING, productCategoryResponseModel)
                                    }

                                } catch (e: Exception) {
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                if (e is HttpException) {
                                    val body = e.response()!!.errorBody()
                                    val responseString = body!!.string()
                                    // Unlike the main page call, an HTTP error body here is handed
                                    // whole to Utility.onErrorResponse, whatever its "error" field
                                    // holds.
                                    Utility.getInstance().onErrorResponse(mActivity, responseString)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity,
                                            mActivity.resources.getString(R.string.plz_check_internet_connection),
                                            mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            this.productCategoryResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //UPoint Category Information
    fun callUpointCategoryWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val api = ApiClient.getApiClient().create(ApiInterface::class.java)

            // Shape of the main page request, at the category path. Its success goes to success1
            // rather than success.
            api.callUpointCategoryAPI(AppConfig.PRODUCTION_URL + "/api/loyalty-points/category", "Bearer " + PrefManager.getPassaccessToken(), "application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            if (productCategoryResponseModel.length != 0) {
                                try {
                                    // An empty "error" value sends the category body to success1.
                                    // A message that cannot be read as an error shows the failure
                                    // alert, with an empty message if "error" has no "message".
                                    val jsonObject = JSONObject(productCategoryResponseModel)
                                    val errorValue = jsonObject.getString("error")
                                    if (errorValue.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        var CONSOLIDATED_ERROR_MESSAGE_STRING = ""
                                        run {
                                            val serverMessage: String
                                            try {
                                                val jsonObject1 = JSONObject(errorValue)
                                                serverMessage = jsonObject1.getString("message")
                                            } catch (e: Exception) {
                                                return@run
                                            }

                                            try {
                                                val jsonObject2 = JSONObject(serverMessage)
                                                val keyValue = jsonObject2.keys()
                                                while (keyValue.hasNext())
                                                //loop will run till there are values with keys
                                                {
                                                    val key = keyValue.next()
                                                    val value = jsonObject2.getString(key)

                                                    val jsonArray = JSONArray(value)
                                                    for (i in 0 until jsonArray.length()) {
                                                        if (CONSOLIDATED_ERROR_MESSAGE_STRING.length == 0) {
                                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "" + jsonArray.getString(i)
                                                        } else {
                                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "\n\n" + jsonArray.getString(i)
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                CONSOLIDATED_ERROR_MESSAGE_STRING = serverMessage
                                            }
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        BaseActivity.failedAlert(mActivity, CONSOLIDATED_ERROR_MESSAGE_STRING, productCategoryResponseModel)
                                    }

                                } catch (e: Exception) {
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                if (e is HttpException) {
                                    val body = e.response()!!.errorBody()
                                    val responseString = body!!.string()
                                    // As in the list request, an HTTP error body goes to
                                    // Utility.onErrorResponse. Other failures and unreadable
                                    // bodies get the generic alert.
                                    Utility.getInstance().onErrorResponse(mActivity, responseString)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity,
                                            mActivity.resources.getString(R.string.plz_check_internet_connection),
                                            mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            this.productCategoryResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    // call Countries web service
    fun callGetCountries(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val api = ApiClient.getApiClient().create(ApiInterface::class.java)

            // Sent without an Authorization header, so this request does not depend on
            // PrefManager's stored token.
            api.callCountriesAPI(AppConfig.PRODUCTION_URL + "/api/countries", "application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        var productListResponseModel = ""

                        override fun onCompleted() {
                            AppProgressBar.getInstance().cancelProgress()
                            if (productListResponseModel.length != 0) {

                                // The body text goes through checkResponse1, so success or server
                                // error is decided there rather than in this observer.
                                checkResponse1(productListResponseModel)

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                // Tests retrofit2.HttpException. The other observers here test
                                // retrofit2.adapter.rxjava.HttpException. Any other Throwable only
                                // cancels the progress bar here and shows no alert.
                                if (e is retrofit2.HttpException) {
                                    val body = e.response()!!.errorBody()
                                    val responseString = body!!.string()
                                    // An error body without an "error" field is not passed on as
                                    // a success.
                                    checkResponse1(if (JSONObject(responseString).optString("error").length != 0) responseString else "")
                                }
                            } catch (e1: Exception) {
                                // A failure reading or parsing the error body is passed on as an
                                // empty string, which checkResponse1 reports as no internet
                                // connection.
                                checkResponse1("")
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(productListResponseModel: ResponseBody) {
                            // If reading fails, the field stays "" and onCompleted reports no
                            // internet connection instead of a read error.
                            try {
                                this.productListResponseModel = productListResponseModel.string()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun checkResponse1(getResult: String?) {
        // Null and "" are treated alike, since both show the no-internet message. Callers such as
        // the countries observer pass "" on purpose to reach this branch.
        if (getResult != null && getResult.length != 0) {
            try {
                val jsonObject = JSONObject(getResult)
                val errorValue = jsonObject.getString("error")
                if (errorValue.length == 0) {
                    success1(getResult)
                } else {
                    // Here the progress bar is cancelled before the message is built. In
                    // checkResponse it is cancelled just before the alert.
                    AppProgressBar.getInstance().cancelProgress()
                    var CONSOLIDATED_ERROR_MESSAGE_STRING = ""
                    run {
                        val serverMessage: String
                        try {
                            val jsonObject1 = JSONObject(errorValue)
                            serverMessage = jsonObject1.getString("message")
                        } catch (e: Exception) {
                            return@run
                        }

                        try {
                            val jsonObject2 = JSONObject(serverMessage)
                            val keyValue = jsonObject2.keys()
                            while (keyValue.hasNext())
                            //loop will run till there are values with keys
                            {
                                val key = keyValue.next()
                                val value = jsonObject2.getString(key)

                                val jsonArray = JSONArray(value)
                                for (i in 0 until jsonArray.length()) {
                                    if (CONSOLIDATED_ERROR_MESSAGE_STRING.length == 0) {
                                        CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "" + jsonArray.getString(i)
                                    } else {
                                        CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "\n\n" + jsonArray.getString(i)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            CONSOLIDATED_ERROR_MESSAGE_STRING = serverMessage
                        }
                    }

                    // The raw body is passed along with the combined message, so the alert
                    // receives both.
                    BaseActivity.failedAlert(mActivity, CONSOLIDATED_ERROR_MESSAGE_STRING, getResult)
                }

            } catch (e: Exception) {
                // Any parse failure, including a body that is a JSON array, is treated as a
                // success.
                success1(getResult)
            }

        } else {
            Utility.getInstance().nointernetConnection(mActivity)
        }
    }


    //UPoint State Information
    fun callUpointGetStateWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        // Runs on AsyncTask instead of Retrofit. The response goes to success2 through the same
        // serviceCallBack and serviceAPI stored above.
        UpointGetStateAsyntask().execute()
    }
    //UPoint Redeem History
    fun callMonthlyTransactionHistoryAPI(activity: Activity, onResponseForMonthly: OnResponseCompletedForMonth) {
        this.mActivity = activity
        // Does not touch serviceCallBack or serviceAPI, so a pending request started by another
        // call keeps reporting to its own callback.
        this.onResponseCompletedForMonth = onResponseForMonthly
        UpointHistoryAsyntask().execute()
    }
    //UPoint Redeem Point Redeem Info
    fun callUpointRedeemPointWebservice(activity: Activity, productID: String, customerName: String, contactNumber: String, street: String, postalCode: String, stateID: String, cashConverter: String, redeemAmount: String, redeemUPoint: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        this.productID = productID
        this.customerName = customerName
        this.contactNumber = contactNumber
        this.street = street
        this.postalCode = postalCode
        this.stateID = stateID
        this.cashConverter = cashConverter
        this.redeemAmount = redeemAmount
        this.redeemUPoint = redeemUPoint
        // The stored fields are read when doInBackground runs, so calling this method again before
        // the task starts sends the newer values.
        UpointRedeemPointsAsyntask().execute()
    }


    /**
     * GET request whose result goes to success. It repeats the parse-and-alert logic of
     * checkResponse inside onPostExecute.
     */
    private inner class UpointMainPageAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {

            // The base URL comes from BaseActivity.getMainURL, whereas the Retrofit calls above
            // build theirs from AppConfig.PRODUCTION_URL.
            val url_final_assist = BaseActivity.getMainURL() + "/api/loyalty-points/details"

            val client = RestClient(url_final_assist)
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("upoint"))

            try {
                // Exceptions from the request are only logged. getResponse is still read
                // afterwards, and if it has nothing, onPostExecute shows the no-internet message.
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The body travels in the shared getResult field. onPostExecute reads that field
            // rather than the value returned here.
            getResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()

            // Runs on the main thread after doInBackground, so the alerts and the callback can
            // touch the UI.
            if (getResult != null && getResult!!.length != 0) {

                try {
                    val jsonObject = JSONObject(getResult)
                    val errorValue = jsonObject.getString("error")
                    if (errorValue.length == 0) {
                        success(getResult!!)
                    } else {
                        var CONSOLIDATED_ERROR_MESSAGE_STRING = ""
                        run {
                            val serverMessage: String
                            try {
                                val jsonObject1 = JSONObject(errorValue)
                                serverMessage = jsonObject1.getString("message")
                            } catch (e: Exception) {
                                return@run
                            }

                            try {
                                val jsonObject2 = JSONObject(serverMessage)
                                val keyValue = jsonObject2.keys()
                                while (keyValue.hasNext())
                                //loop will run till there are values with keys
                                {
                                    val key = keyValue.next()
                                    val value = jsonObject2.getString(key)

                                    val jsonArray = JSONArray(value)
                                    for (i in 0 until jsonArray.length()) {
                                        if (CONSOLIDATED_ERROR_MESSAGE_STRING.length == 0) {
                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "" + jsonArray.getString(i)
                                        } else {
                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "\n\n" + jsonArray.getString(i)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                CONSOLIDATED_ERROR_MESSAGE_STRING = serverMessage
                            }
                        }

                        AppProgressBar.getInstance().cancelProgress()
                        BaseActivity.failedAlert(mActivity, CONSOLIDATED_ERROR_MESSAGE_STRING, getResult)
                    }

                } catch (e: Exception) {
                    success(getResult!!)
                }

                // Called only when a body was present. The empty-response branch skips it.
                super.onPostExecute(result)
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }


    }

    /**
     * POST counterpart of callUpointViewAllWebservice. It sends sk and an optional category as
     * form parameters through RestClient.
     */
    private inner class UpointViewAllAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {

            val url_final_assist = BaseActivity.getMainURL() + "/api/loyalty-points/view-all"

            val client = RestClient(url_final_assist)
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("upoint"))

            // A categoryID of "0" leaves category_id out of the request entirely, and any other
            // value is sent. categoryID is lateinit, so it must be set before this task runs.
            if (!categoryID.equals("0")) {
                client.AddParam("category_id", categoryID)
            }

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()

            if (getResult != null && getResult!!.length != 0) {

                try {
                    val jsonObject = JSONObject(getResult)
                    val errorValue = jsonObject.getString("error")
                    if (errorValue.length == 0) {
                        // The same decision as checkResponse1, inlined: an empty "error" or an
                        // unparseable body goes to success1.
                        success1(getResult!!)
                    } else {
                        var CONSOLIDATED_ERROR_MESSAGE_STRING = ""
                        run {
                            val serverMessage: String
                            try {
                                val jsonObject1 = JSONObject(errorValue)
                                serverMessage = jsonObject1.getString("message")
                            } catch (e: Exception) {
                                return@run
                            }

                            try {
                                val jsonObject2 = JSONObject(serverMessage)
                                val keyValue = jsonObject2.keys()
                                while (keyValue.hasNext())
                                //loop will run till there are values with keys
                                {
                                    val key = keyValue.next()
                                    val value = jsonObject2.getString(key)

                                    val jsonArray = JSONArray(value)
                                    for (i in 0 until jsonArray.length()) {
                                        if (CONSOLIDATED_ERROR_MESSAGE_STRING.length == 0) {
                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "" + jsonArray.getString(i)
                                        } else {
                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "\n\n" + jsonArray.getString(i)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                CONSOLIDATED_ERROR_MESSAGE_STRING = serverMessage
                            }
                        }

                        AppProgressBar.getInstance().cancelProgress()
                        BaseActivity.failedAlert(mActivity, CONSOLIDATED_ERROR_MESSAGE_STRING, getResult)
                    }

                } catch (e: Exception) {
                    success1(getResult!!)
                }

                super.onPostExecute(result)
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }


    }

    /**
     * Fetches the state list and sends a success to success2. An error body takes the same
     * combined-message alert as the other tasks.
     */
    private inner class UpointGetStateAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {

            val url_final_assist = BaseActivity.getMainURL() + "/api/states/all"

            val client = RestClient(url_final_assist)
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            // Adds the same sk parameter as the other RestClient requests, with the token in the
            // Authorization header.
            client.AddParam("sk", BaseActivity.getSK("upoint"))

            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()

            if (getResult != null && getResult!!.length != 0) {

                try {
                    val jsonObject = JSONObject(getResult)
                    val errorValue = jsonObject.getString("error")
                    if (errorValue.length == 0) {
                        // success2 forwards the text with the serviceAPI stored by
                        // callUpointGetStateWebservice.
                        success2(getResult!!)
                    } else {
                        var CONSOLIDATED_ERROR_MESSAGE_STRING = ""
                        run {
                            val serverMessage: String
                            try {
                                val jsonObject1 = JSONObject(errorValue)
                                serverMessage = jsonObject1.getString("message")
                            } catch (e: Exception) {
                                return@run
                            }

                            try {
                                val jsonObject2 = JSONObject(serverMessage)
                                val keyValue = jsonObject2.keys()
                                while (keyValue.hasNext())
                                //loop will run till there are values with keys
                                {
                                    val key = keyValue.next()
                                    val value = jsonObject2.getString(key)

                                    val jsonArray = JSONArray(value)
                                    for (i in 0 until jsonArray.length()) {
                                        if (CONSOLIDATED_ERROR_MESSAGE_STRING.length == 0) {
                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "" + jsonArray.getString(i)
                                        } else {
                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "\n\n" + jsonArray.getString(i)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                CONSOLIDATED_ERROR_MESSAGE_STRING = serverMessage
                            }
                        }

                        AppProgressBar.getInstance().cancelProgress()
                        BaseActivity.failedAlert(mActivity, CONSOLIDATED_ERROR_MESSAGE_STRING, getResult)
                    }

                } catch (e: Exception) {
                    success2(getResult!!)
                }

                super.onPostExecute(result)
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }


    }

    /**
     * POST request that redeems points with the delivery and amount details stored by
     * callUpointRedeemPointWebservice. The result goes to success3.
     */
    private inner class UpointRedeemPointsAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {

            val url_final_assist = BaseActivity.getMainURL() + "/api/loyalty-points/redeem"

            val client = RestClient(url_final_assist)
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("upoint"))
            client.AddParam("product_id", productID)
            client.AddParam("customer_name", customerName)
            // The number gets "+60" in front as given, with no check. For example, "123456789" is
            // sent as "+60123456789".
            client.AddParam("contact_number", "+60" + contactNumber)
            client.AddParam("street", street)
            client.AddParam("postal_code", postalCode)
            client.AddParam("state_id", stateID)
            client.AddParam("cash_converter", cashConverter)
            client.AddParam("redeem_amount", redeemAmount)
            // The redeemUPoint value is sent under the parameter name "gold_coins".
            client.AddParam("gold_coins", redeemUPoint)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()

            if (getResult != null && getResult!!.length != 0) {

                try {
                    val jsonObject = JSONObject(getResult)
                    val errorValue = jsonObject.getString("error")
                    if (errorValue.length == 0) {
                        // success3 passes the raw redeem response to serviceCallBack with the
                        // stored serviceAPI.
                        success3(getResult!!)
                    } else {
                        var CONSOLIDATED_ERROR_MESSAGE_STRING = ""
                        run {
                            val serverMessage: String
                            try {
                                val jsonObject1 = JSONObject(errorValue)
                                serverMessage = jsonObject1.getString("message")
                            } catch (e: Exception) {
                                return@run
                            }

                            try {
                                val jsonObject2 = JSONObject(serverMessage)
                                val keyValue = jsonObject2.keys()
                                while (keyValue.hasNext())
                                //loop will run till there are values with keys
                                {
                                    val key = keyValue.next()
                                    val value = jsonObject2.getString(key)

                                    val jsonArray = JSONArray(value)
                                    for (i in 0 until jsonArray.length()) {
                                        if (CONSOLIDATED_ERROR_MESSAGE_STRING.length == 0) {
                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "" + jsonArray.getString(i)
                                        } else {
                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "\n\n" + jsonArray.getString(i)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                CONSOLIDATED_ERROR_MESSAGE_STRING = serverMessage
                            }
                        }

                        AppProgressBar.getInstance().cancelProgress()
                        BaseActivity.failedAlert(mActivity, CONSOLIDATED_ERROR_MESSAGE_STRING, getResult)
                    }

                } catch (e: Exception) {
                    success3(getResult!!)
                }

                super.onPostExecute(result)
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }


    }

    /**
     * Loads the redeem history. No progress bar is shown or cancelled, and the result goes to
     * success4 and then to onResponseCompletedForMonth.
     */
    private inner class UpointHistoryAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: String): String {

            val url_final_assist = BaseActivity.getMainURL() + "/api/loyalty-points/history"

            val client = RestClient(url_final_assist)
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            // Sends only the token and Accept header, with no sk parameter, unlike the other
            // RestClient requests here.
            client.AddHeader("Accept", "application/json")

            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            if (getResult != null && getResult!!.length != 0) {

                try {
                    val jsonObject = JSONObject(getResult)
                    val errorValue = jsonObject.getString("error")
                    if (errorValue.length == 0) {
                        // The history body that success4 reads is a JSON array. An array fails the
                        // JSONObject constructor, so it reaches success4 through the catch below.
                        success4(getResult!!)
                    } else {
                        var CONSOLIDATED_ERROR_MESSAGE_STRING = ""
                        run {
                            val serverMessage: String
                            try {
                                val jsonObject1 = JSONObject(errorValue)
                                serverMessage = jsonObject1.getString("message")
                            } catch (e: Exception) {
                                return@run
                            }

                            try {
                                val jsonObject2 = JSONObject(serverMessage)
                                val keyValue = jsonObject2.keys()
                                while (keyValue.hasNext())
                                //loop will run till there are values with keys
                                {
                                    val key = keyValue.next()
                                    val value = jsonObject2.getString(key)

                                    val jsonArray = JSONArray(value)
                                    for (i in 0 until jsonArray.length()) {
                                        if (CONSOLIDATED_ERROR_MESSAGE_STRING.length == 0) {
                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "" + jsonArray.getString(i)
                                        } else {
                                            CONSOLIDATED_ERROR_MESSAGE_STRING = CONSOLIDATED_ERROR_MESSAGE_STRING + "\n\n" + jsonArray.getString(i)
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                CONSOLIDATED_ERROR_MESSAGE_STRING = serverMessage
                            }
                        }

                        // Unlike the other tasks, no progress bar is cancelled here, because this
                        // task never showed one.
                        BaseActivity.failedAlert(mActivity, CONSOLIDATED_ERROR_MESSAGE_STRING, getResult)
                    }

                } catch (e: Exception) {
                    success4(getResult!!)
                }

                super.onPostExecute(result)
            } else {
                Utility.getInstance().nointernetConnection(mActivity)
            }
        }
    }

    //Execute
    protected fun success(getString: String) {
        // success through success3 all forward the raw text unchanged, tagged with the serviceAPI
        // stored by the most recent call method.
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    protected fun success2(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    protected fun success3(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    /**
     * Turns the history array into one UpointMonthlyHistoryModel per element, each holding its
     * DailyHistoryModel rows. The list goes to the listener once, after every element has been
     * parsed.
     */
    protected fun success4(getString: String) {
        try {
            val monthlyHistoryModelArrayList = java.util.ArrayList<UpointMonthlyHistoryModel>()
            // An empty array skips the loop, so the listener receives an empty list rather than no
            // call.
            val jsonArray = JSONArray(getString)
            if (jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {

                    val upointMonthlyHistoryModel = UpointMonthlyHistoryModel()
                    val jsonObject = jsonArray.getJSONObject(i)

                    var dailyHistoryModelArrayList = ArrayList<DailyHistoryModel>()
                    val monthName = jsonObject.getString("month_name")
                    // Each month element needs "month_name" and a "data" array. If either is
                    // missing, getString or getJSONArray throws and the whole history is dropped.
                    val listArray = jsonObject.getJSONArray("data")

                    if (listArray.length() > 0) {
                        // The range 0..listArrayLen is inclusive, so it visits every index from 0
                        // to length - 1. The length check above means it never runs on an empty
                        // array.
                        val listArrayLen = listArray.length() - 1
                        // carried over between entries of the same month
                        var credit_or_debit_amount = ""
                        // Starts at 0 for each month. If an entry's "trans_group_id" is missing or
                        // not an integer, the catch below keeps the previous entry's value, or 0
                        // for the first entry.
                        var trans_group_id = 0
                        for (j in 0..listArrayLen) {

                            val dailyHistoryModel = DailyHistoryModel()
                            val jsonObject1 = listArray.getJSONObject(j)

                            val account = jsonObject1.getJSONObject("account")
                            val user = jsonObject1.getJSONObject("user")
                            // "account", "user" and "product" must each be a JSON object on every
                            // entry. Any one missing throws, and the listener is never called.
                            val product = jsonObject1.getJSONObject("product")

                            val id = jsonObject1.getString("id")
                            val datetime = jsonObject1.getString("datetime")
                            val reference_number = jsonObject1.getString("reference_number")
                            val trans_type = jsonObject1.getString("trans_type")

                            try {
                                val trans_group_id_S = jsonObject1.getString("trans_group_id")
                                trans_group_id = Integer.parseInt(trans_group_id_S)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // A Credit entry with gold_coins "" and silver_coins "12" reads "12
                            // Silver Coins Collected". One with gold_coins "3" reads "3 Gold Coins
                            // Collected". Gold takes precedence whenever it is non-empty.
                            if (trans_type.equals("Credit")) {

                                if (jsonObject1.getString("gold_coins").equals("")) {
                                    credit_or_debit_amount = jsonObject1.getString("silver_coins") + " " + "Silver Coins Collected"
                                } else {
                                    credit_or_debit_amount = jsonObject1.getString("gold_coins") + " " + "Gold Coins Collected"
                                }

                            } else if (trans_type.equals("Debit")) {

                                // A Debit entry keeps only the number, for example "3". Any
                                // trans_type other than Credit or Debit keeps the amount text from
                                // the previous entry in the month.
                                if (jsonObject1.getString("gold_coins").equals("")) {
                                    credit_or_debit_amount = "" + jsonObject1.getString("silver_coins")
                                } else {
                                    credit_or_debit_amount = "" + jsonObject1.getString("gold_coins")
                                }

                            }

                            val description = jsonObject1.getString("description")

                            val account_number = account.getString("account_number")
                            val user_id = account.getString("user_id")

                            val upay_id = user.getString("upay_id")

                            var productname = ""
                            // An empty product object, which serializes as "{}", has no name, so
                            // the entry's description is used as the product name instead.
                            if (!product.toString().equals("{}")) {
                                productname = product.getString("name")
                            } else {
                                productname = description
                            }

                            dailyHistoryModel.id = id
                            dailyHistoryModel.datetime = datetime
                            dailyHistoryModel.reference_number = reference_number
                            dailyHistoryModel.trans_type = trans_type
                            dailyHistoryModel.trans_group_id = trans_group_id

                            dailyHistoryModel.from_account_number = account_number
                            dailyHistoryModel.from_account_user_id = user_id

                            // These fields exist on DailyHistoryModel for other transaction types.
                            // A history entry has no data for them, so they are set to "".
                            dailyHistoryModel.to_account_number = ""
                            dailyHistoryModel.to_account_user_id = ""

                            dailyHistoryModel.credit_or_debit_amount = credit_or_debit_amount
                            dailyHistoryModel.description = description
                            dailyHistoryModel.reference = ""
                            dailyHistoryModel.remark = ""
                            dailyHistoryModel.status = ""

                            dailyHistoryModel.upay_id = upay_id
                            dailyHistoryModel.full_name = ""
                            dailyHistoryModel.bank_name = ""

                            dailyHistoryModel.order_number = ""
                            dailyHistoryModel.account_number = ""
                            dailyHistoryModel.bill_number = ""
                            dailyHistoryModel.phone_number = ""
                            dailyHistoryModel.agency = ""
                            dailyHistoryModel.merchant_name = ""

                            dailyHistoryModel.beneficiary_name = ""
                            dailyHistoryModel.beneficiary_account_number = ""
                            dailyHistoryModel.beneficiary_bank_name = ""
                            dailyHistoryModel.product_name = productname

                            dailyHistoryModelArrayList.add(dailyHistoryModel)
                        }
                    }

                    upointMonthlyHistoryModel.dailyHistoryModels = dailyHistoryModelArrayList
                    // The month's name from the response goes into the date field, which carries
                    // the heading text for the month's group.
                    upointMonthlyHistoryModel.date = monthName


                    monthlyHistoryModelArrayList.add(upointMonthlyHistoryModel)

                }
            }

            // Called only after every month has parsed. Any exception above skips this call,
            // leaving the listener without a result or an error.
            onResponseCompletedForMonth.onResponseForMonthly(monthlyHistoryModelArrayList)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Lets the history caller receive parsed monthly models instead of the raw JSON that
     * ServiceCallBack receives.
     */
    interface OnResponseCompletedForMonth {
        fun onResponseForMonthly(monthlyHistoryModels: java.util.ArrayList<UpointMonthlyHistoryModel>)
    }
}
