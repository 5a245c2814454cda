/*
 * Sends five favourite bill account requests over Retrofit with RxJava: three reads whose URL path
 * is built from a category and sometimes an id, and two deletes that send the id in a
 * DeleteFavoriteReqModel body. Every public method first stores the activity, callback and request
 * code in shared fields, shows the progress indicator and reads the access token. It then
 * subscribes a fresh Observer that runs the call on the IO scheduler and reports on the main
 * thread. That observer keeps the raw body from onNext and, in onCompleted, passes it to success1
 * unless its JSON holds a non-empty "error" value, whose message is then shown through
 * BaseActivity.failedAlert. HTTP and transport failures arrive in onError instead and are shown
 * through Utility.
 */
package com.pelneno.UChatPay.upay.fragment.favourite.viewmodels

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.favourite.models.DeleteFavoriteReqModel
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

/**
 * The mutable fields below are per-request context that every call overwrites. success1 reads
 * serviceCallBack and serviceAPI only when a response completes, so a reply is reported to the
 * callback and request code that the most recent call stored, not necessarily the ones of the call
 * that started it.
 */
class FavBillAccountsViewModel:ViewModel() {
    private var getResult: String? = null
    /**
     * Request code handed back unchanged in onRequestComplete, so one ServiceCallBack can tell
     * which request finished; it stays 0 until the first call assigns it.
     */
    private var serviceAPI: Int = 0
    /**
     * Both are lateinit because only the call methods assign them; the observers and success1 that
     * read them exist only after such an assignment.
     */
    lateinit var serviceCallBack: ServiceCallBack
    lateinit var mActivity: Activity
    /**
     * Reads favourites at API_FAV_LIST_BASE_URL + category + "/" + id; for example category
     * "water" and id "7" give a path ending in "water/7". On success the raw JSON text reaches
     * serviceCallBack.onRequestComplete together with serviceAPI; otherwise a dialog is shown on
     * the activity.
     */
    fun callFavBillAccountsWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        id: String,
        serviceAPI: Int,
        serviceCategoryType: String
    ) {


        // These assignments must come before subscribing, because the callbacks run later and read
        // the fields, not the parameters.
        mActivity = activity
        this.serviceCallBack = serviceCallBack

        this.serviceAPI = serviceAPI

        // The catch at the end only sees failures while setting up and subscribing; failures of
        // the request itself are delivered to onError.
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            // The token is read from preferences on each call rather than kept in this class, and
            // it is passed as "Bearer <token>".
            val access_token = PrefManager.getPassaccessToken()
          val  mInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
            // subscribeOn(Schedulers.io()) performs the request off the main thread, and
            // observeOn(AndroidSchedulers.mainThread()) brings onNext, onCompleted and onError
            // back to it, which the dialogs and progress calls on mActivity rely on.
            mInterface!!.callGetFavouriteAccountsListAPI(
                ServiceCallBack.API_FAV_LIST_BASE_URL + serviceCategoryType + "/" + id,
                "Bearer $access_token",
                "application/json"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // For a successful response RxJava calls onNext with the body and then
                    // onCompleted, so the buffered text is ready here. If it is still empty,
                    // because the body was empty or onNext never ran, the no-connection message is
                    // shown and the callback is not called.
                    override fun onCompleted() {
                        val getFavServiceResponseModel = checkMerchanrCodeResponseModel
                        AppProgressBar.getInstance().cancelProgress()
                        if (getFavServiceResponseModel != null && getFavServiceResponseModel.isNotEmpty()) {
                            try {
                                // There are three outcomes. A body that is not a JSON object, or
                                // has no "error" key, makes JSONObject or getString throw, and the
                                // outer catch sends it to success1; an "error" of "" also goes to
                                // success1; any other value is a failure. For example,
                                // {"error":"","data":[]} and {"data":[]} both succeed, while
                                // {"error":{"message":"Denied"}} fails.
                                val object1 = JSONObject(checkMerchanrCodeResponseModel)
                                val status = object1.getString("error")
                                if (status.isEmpty()) {
                                    success1(checkMerchanrCodeResponseModel)
                                } else {
                                    var message: String? = null
                                    try {
                                        // getString returns a nested object as its JSON text, so
                                        // it can be parsed again to reach "message". If "error" is
                                        // plain text such as "Denied", this parse throws, message
                                        // stays null and the dialog gets an empty message.
                                        val object2 = JSONObject(status)
                                        message = object2.getString("message")
                                    } catch (e: java.lang.Exception) {
                                    }
                                    if (message != null) {
                                        // field errors come as arrays per key; join them into one text
                                        try {
                                            // For example, {"name":["Required"],"id":["Too
                                            // long","Invalid"]} yields "Required\n\nToo
                                            // long\n\nInvalid", with keys taken in the order
                                            // keys() returns them. Plain text such as "Denied"
                                            // fails to parse here, so message keeps that text.
                                            val jsonObject = JSONObject(message)

                                            var res = ""
                                            for (key in jsonObject.keys()) {

                                                // This local shadows the outer message and holds one
                                                // key's value. If that value is not an array,
                                                // JSONArray throws; the catch then keeps the outer
                                                // message as the unjoined JSON text and drops res.
                                                val message = jsonObject.getString(key.toString())
                                                val jsonArray = JSONArray(message)
                                                val inn = jsonArray.length()
                                                for (x in 0 until inn) {
                                                    // The separator goes only between entries, so the
                                                    // joined text never starts with blank lines.
                                                    if (res.length == 0) {
                                                        res += jsonArray.getString(x)
                                                    } else {
                                                        res += "\n\n" + jsonArray.getString(x)
                                                    }

                                                }
                                            }

                                            // An object with no keys, or with only empty arrays,
                                            // leaves res as "", so the dialog then shows an empty
                                            // message.
                                            message = res
                                        } catch (e: Exception) {
                                        }
                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    // The extracted message, or "" when none was found, is shown
                                    // together with the full raw body as the third argument.
                                    BaseActivity.failedAlert(mActivity, message ?: "", checkMerchanrCodeResponseModel)
                                }
                            } catch (e: Exception) {
                                // Reached when the body is not a JSON object or lacks the "error"
                                // key, so such replies count as success and the caller gets the
                                // text unparsed.
                                success1(checkMerchanrCodeResponseModel)
                            }

                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    // Called instead of onCompleted when the request fails, so the progress
                    // indicator is cancelled here as well.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // An HttpException carries a non-2xx response, whose error body text
                            // goes to Utility.onErrorResponse. Any other Throwable, such as an
                            // IOException from a lost connection, gets the internet-connection
                            // string as both alert arguments.
                            if (e is HttpException) {
                                val body = e.response().errorBody()
                                // errorBody() can be null, in which case !! throws and the catch
                                // below shows the generic alert; string() consumes the body, so it
                                // can be read only once.
                                val error = body!!.string()
                                Utility.getInstance().onErrorResponse(mActivity, error)
                            } else
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                        } catch (ex: Exception) {
                            Utility.getInstance().failedAlert(
                                mActivity,
                                mActivity.resources.getString(R.string.plz_check_internet_connection),
                                mActivity.resources.getString(R.string.plz_check_internet_connection)
                            )
                            ex.printStackTrace()
                        }
                    }

                    // Buffer for this request's body. Although it is declared after onCompleted,
                    // it is a property of the anonymous object and is set to "" when the observer
                    // is created, before any callback runs. Each request gets its own observer, so
                    // bodies of different requests do not mix.
                    private var checkMerchanrCodeResponseModel = ""

                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        // string() reads the whole body into memory and closes it, so onCompleted
                        // works on this copy rather than on the stream.
                        checkMerchanrCodeResponseModel = productCategoryResponseModel.string()

                    }
                })
        } catch (exx: Exception) {
            exx.printStackTrace()
        }
    }

    /**
     * The single success path for all five requests: forwards the raw JSON text and the request
     * code that the latest call stored.
     */
    protected fun  success1(responseString:String) {

        serviceCallBack.onRequestComplete(responseString, serviceAPI)
    }


        /**
         * Deletes one favourite by id. No URL is passed, so the endpoint comes from the
         * callDeleteFavouriteAccountAPI declaration, and the id travels in the request body.
         */
        fun callFavBillAccountsDeleteWebservice(
            activity: Activity,
            serviceCallBack: ServiceCallBack,
            id: String,
            serviceAPI: Int
        ) {
            mActivity = activity
            this.serviceCallBack = serviceCallBack
            this.serviceAPI = serviceAPI

            // parseInt runs before the try, so an id such as "7a" throws NumberFormatException to
            // the caller before the progress indicator is shown; "42" becomes 42.
            val requestModel = DeleteFavoriteReqModel(Integer.parseInt(id))

            try {
                AppProgressBar.getInstance().showProgress(mActivity)
                var access_token = PrefManager.getPassaccessToken()
               var mInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
                mInterface!!.callDeleteFavouriteAccountAPI(
                    "Bearer $access_token",
                    "application/json",
                    requestModel
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // The outcome rules match the list call. For a delete, {"error":""} goes
                        // to the callback, while {"error":{"message":"Not found"}} opens a dialog
                        // showing "Not found".
                        override fun onCompleted() {
                            val getFavServiceResponseModel = checkMerchanrCodeResponseModel
                            AppProgressBar.getInstance().cancelProgress()
                            if (getFavServiceResponseModel != null && getFavServiceResponseModel.isNotEmpty()) {
                                try {
                                    val object1 = JSONObject(checkMerchanrCodeResponseModel)
                                    // A reply of "{}" has no "error" key, so getString throws and
                                    // the outer catch reports it as a successful delete.
                                    val status = object1.getString("error")
                                    if (status.isEmpty()) {
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {
                                        var message: String? = null
                                        try {
                                            val object2 = JSONObject(status)
                                            // If "error" is an object without a "message" key,
                                            // getString throws, the empty catch leaves message
                                            // null and the dialog text becomes "".
                                            message = object2.getString("message")
                                        } catch (e: java.lang.Exception) {
                                        }
                                        if (message != null) {
                                            // field errors come as arrays per key; join them into one text
                                            try {
                                                val jsonObject = JSONObject(message)

                                                var res = ""
                                                for (key in jsonObject.keys()) {

                                                    // For {"id":["Missing"]} the single key gives one
                                                    // entry, so the dialog text is just "Missing" with
                                                    // no separator.
                                                    val message = jsonObject.getString(key.toString())
                                                    val jsonArray = JSONArray(message)
                                                    val inn = jsonArray.length()
                                                    for (x in 0 until inn) {
                                                        if (res.length == 0) {
                                                            res += jsonArray.getString(x)
                                                        } else {
                                                            res += "\n\n" + jsonArray.getString(x)
                                                        }

                                                    }
                                                }

                                                message = res
                                            } catch (e: Exception) {
                                            }
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        BaseActivity.failedAlert(mActivity, message ?: "", checkMerchanrCodeResponseModel)
                                    }
                                } catch (e: Exception) {
                                    success1(checkMerchanrCodeResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        // Same failure routing as the list call: the progress indicator is
                        // cancelled first, and then either the server's error body or the generic
                        // connection message is shown.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                if (e is HttpException) {
                                    val body = e.response().errorBody()
                                    // For a 4xx or 5xx delete, the error body text is passed on as
                                    // it is; only a missing body falls back to the generic
                                    // message.
                                    val error = body!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, error)
                                } else
                                    Utility.getInstance().failedAlert(
                                        mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection)
                                    )
                            } catch (ex: Exception) {
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                                ex.printStackTrace()
                            }
                        }

                        // Created fresh for each delete request, like the list observer's buffer,
                        // so it starts as "" every time.
                        private var checkMerchanrCodeResponseModel = ""

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()

                        }
                    })
            } catch (exx: Exception) {
                exx.printStackTrace()
            }
        }


        /**
         * Deletes by category. The path is API_FAV_LIST_BASE_URL + API_FAV_LIST_DELETE_CAT +
         * category with no separator added here, so any slash must already be part of those
         * constants; the id is sent in the body as for the single delete.
         */
        fun callDeleteFavAccountsByCategoryWebservice(
            activity: Activity,
            serviceCallBack: ServiceCallBack,
            id: String,
            serviceAPI: Int,
            serviceCategoryType: String
        ) {
            mActivity = activity
            this.serviceCallBack = serviceCallBack
            this.serviceAPI = serviceAPI

            // Same numeric-id rule as the single delete: parsing happens before the try, so a
            // non-numeric id escapes this method as NumberFormatException.
            val requestModel = DeleteFavoriteReqModel(Integer.parseInt(id))

            try {
                AppProgressBar.getInstance().showProgress(mActivity)
                var access_token = PrefManager.getPassaccessToken()
               var mInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
                // Unlike the single delete, the full URL is passed as the first argument, followed
                // by the bearer token, the content type and the body.
                mInterface!!.callDeleteFavouriteByCategoryAPI(
                    ServiceCallBack.API_FAV_LIST_BASE_URL + ServiceCallBack.API_FAV_LIST_DELETE_CAT + serviceCategoryType,
                    "Bearer $access_token",
                    "application/json",
                    requestModel
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onCompleted() {
                            val getFavServiceResponseModel = checkMerchanrCodeResponseModel
                            AppProgressBar.getInstance().cancelProgress()
                            if (getFavServiceResponseModel != null && getFavServiceResponseModel.isNotEmpty()) {
                                try {
                                    val object1 = JSONObject(checkMerchanrCodeResponseModel)
                                    val status = object1.getString("error")
                                    // An empty "error" string is the only way this branch reports
                                    // success. An "error" holding an empty object fails: getString
                                    // gives "{}", JSONObject("{}") has no "message" key, and the
                                    // dialog text is "".
                                    if (status.isEmpty()) {
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {
                                        var message: String? = null
                                        try {
                                            val object2 = JSONObject(status)
                                            message = object2.getString("message")
                                        } catch (e: java.lang.Exception) {
                                        }
                                        if (message != null) {
                                            // field errors come as arrays per key; join them into one text
                                            try {
                                                val jsonObject = JSONObject(message)

                                                var res = ""
                                                for (key in jsonObject.keys()) {

                                                    val message = jsonObject.getString(key.toString())
                                                    val jsonArray = JSONArray(message)
                                                    val inn = jsonArray.length()
                                                    // An empty array adds nothing here, so a key with []
                                                    // contributes no line to res.
                                                    for (x in 0 until inn) {
                                                        if (res.length == 0) {
                                                            res += jsonArray.getString(x)
                                                        } else {
                                                            res += "\n\n" + jsonArray.getString(x)
                                                        }

                                                    }
                                                }

                                                message = res
                                            } catch (e: Exception) {
                                            }
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        BaseActivity.failedAlert(mActivity, message ?: "", checkMerchanrCodeResponseModel)
                                    }
                                } catch (e: Exception) {
                                    success1(checkMerchanrCodeResponseModel)
                                }

                            } else {
                                // An empty body that arrives with a success status also lands here
                                // and shows the no-connection message.
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        // Any exception thrown while handling the error, such as a null error
                        // body, is caught, shown with the generic message and printed.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                if (e is HttpException) {
                                    val body = e.response().errorBody()
                                    val error = body!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, error)
                                } else
                                    Utility.getInstance().failedAlert(
                                        mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection)
                                    )
                            } catch (ex: Exception) {
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                                ex.printStackTrace()
                            }
                        }

                        // Per-request buffer; onNext fills it, and onCompleted reads it on the
                        // main thread.
                        private var checkMerchanrCodeResponseModel = ""

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()

                        }
                    })
            } catch (exx: Exception) {
                exx.printStackTrace()
            }
        }



        /**
         * Reads one account's details with the same path shape as the list call,
         * API_FAV_LIST_BASE_URL + category + "/" + id, but through
         * callGetFavouriteAccountDetailsAPI. Unlike the deletes, the id is used only as text, so
         * it is not parsed as a number.
         */
        fun callGetFavBillAccountDetailsWebservice(
            activity: Activity,
            serviceCallBack: ServiceCallBack,
            id: String,
            serviceAPI: Int,
            serviceCategoryType: String
        ) {
            mActivity = activity
            this.serviceCallBack = serviceCallBack
            this.serviceAPI = serviceAPI

            try {
                AppProgressBar.getInstance().showProgress(mActivity)
                // As in every method here, the token is read at call time, so the value current in
                // preferences is the one sent.
                var access_token = PrefManager.getPassaccessToken()
               var  mInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
                mInterface!!.callGetFavouriteAccountDetailsAPI(
                    ServiceCallBack.API_FAV_LIST_BASE_URL + serviceCategoryType + "/" + id,
                    "Bearer $access_token",
                    "application/json"
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // On success the details JSON text reaches the callback unchanged; this
                        // class does not parse it any further.
                        override fun onCompleted() {
                            val getFavServiceResponseModel = checkMerchanrCodeResponseModel
                            AppProgressBar.getInstance().cancelProgress()
                            if (getFavServiceResponseModel != null && getFavServiceResponseModel.isNotEmpty()) {
                                try {
                                    val object1 = JSONObject(checkMerchanrCodeResponseModel)
                                    // For {"error":"Expired"} the status is "Expired", which is
                                    // not empty, so this is a failure. Parsing "Expired" as an
                                    // object throws, message stays null, and the dialog shows ""
                                    // with the raw body as its third argument.
                                    val status = object1.getString("error")
                                    if (status.isEmpty()) {
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {
                                        var message: String? = null
                                        try {
                                            val object2 = JSONObject(status)
                                            message = object2.getString("message")
                                        } catch (e: java.lang.Exception) {
                                        }
                                        if (message != null) {
                                            // field errors come as arrays per key; join them into one text
                                            try {
                                                val jsonObject = JSONObject(message)

                                                var res = ""
                                                for (key in jsonObject.keys()) {

                                                    val message = jsonObject.getString(key.toString())
                                                    val jsonArray = JSONArray(message)
                                                    val inn = jsonArray.length()
                                                    for (x in 0 until inn) {
                                                        // res starts empty, so the first entry of the first
                                                        // non-empty array is added without a leading
                                                        // separator.
                                                        if (res.length == 0) {
                                                            res += jsonArray.getString(x)
                                                        } else {
                                                            res += "\n\n" + jsonArray.getString(x)
                                                        }

                                                    }
                                                }

                                                message = res
                                            } catch (e: Exception) {
                                            }
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        BaseActivity.failedAlert(mActivity, message ?: "", checkMerchanrCodeResponseModel)
                                    }
                                } catch (e: Exception) {
                                    // A details reply without an "error" key takes this path and
                                    // is treated exactly like a reply whose "error" is "".
                                    success1(checkMerchanrCodeResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                // Non-HTTP failures for the details request show the connection
                                // string as both alert arguments, the same as the other requests.
                                if (e is HttpException) {
                                    val body = e.response().errorBody()
                                    val error = body!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, error)
                                } else
                                    Utility.getInstance().failedAlert(
                                        mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection)
                                    )
                            } catch (ex: Exception) {
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                                ex.printStackTrace()
                            }
                        }

                        // Holds this details request's body; it is separate from the fields of the
                        // other observers.
                        private var checkMerchanrCodeResponseModel = ""

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()

                        }
                    })
            } catch (exx: Exception) {
                exx.printStackTrace()
            }
        }


        /**
         * Reads all favourites of a category. With no id, the path ends in "/all", so category
         * "water" gives a path ending in "water/all".
         */
        fun callGetAllFavBillAccountDetailsWebservice(
            activity: Activity,
            serviceCallBack: ServiceCallBack,
            serviceAPI: Int,
            serviceCategoryType: String
        ) {
            // No id parameter here, so nothing can fail on parsing before the progress indicator
            // is shown.
            mActivity = activity
            this.serviceCallBack = serviceCallBack
            this.serviceAPI = serviceAPI

            try {
                AppProgressBar.getInstance().showProgress(mActivity)
                var access_token = PrefManager.getPassaccessToken()
                val mInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
                mInterface!!.callGetAllFavouriteAccountDetailsAPI(
                    ServiceCallBack.API_FAV_LIST_BASE_URL + serviceCategoryType + "/all",
                    "Bearer $access_token",
                    "application/json"
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // The handling of the full list matches the other reads: the whole JSON
                        // text goes to the callback, or its error message goes to a dialog.
                        override fun onCompleted() {
                            val getFavServiceResponseModel = checkMerchanrCodeResponseModel
                            AppProgressBar.getInstance().cancelProgress()
                            if (getFavServiceResponseModel != null && getFavServiceResponseModel.isNotEmpty()) {
                                try {
                                    val object1 = JSONObject(checkMerchanrCodeResponseModel)
                                    val status = object1.getString("error")
                                    if (status.isEmpty()) {
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {
                                        var message: String? = null
                                        try {
                                            val object2 = JSONObject(status)
                                            // Only the "message" key of the error object is read;
                                            // other keys inside "error" are ignored, though the
                                            // whole body still reaches the dialog.
                                            message = object2.getString("message")
                                        } catch (e: java.lang.Exception) {
                                        }
                                        if (message != null) {
                                            // field errors come as arrays per key; join them into one text
                                            try {
                                                val jsonObject = JSONObject(message)

                                                var res = ""
                                                for (key in jsonObject.keys()) {

                                                    val message = jsonObject.getString(key.toString())
                                                    val jsonArray = JSONArray(message)
                                                    val inn = jsonArray.length()
                                                    for (x in 0 until inn) {
                                                        if (res.length == 0) {
                                                            res += jsonArray.getString(x)
                                                        } else {
                                                            // Entries from every key go into one text, for
                                                            // example two keys with one entry each give
                                                            // "first\n\nsecond".
                                                            res += "\n\n" + jsonArray.getString(x)
                                                        }

                                                    }
                                                }

                                                message = res
                                            } catch (e: Exception) {
                                            }
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        BaseActivity.failedAlert(mActivity, message ?: "", checkMerchanrCodeResponseModel)
                                    }
                                } catch (e: Exception) {
                                    success1(checkMerchanrCodeResponseModel)
                                }

                            } else {
                                // This message is also shown when the request succeeded but
                                // returned an empty body.
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {
                                if (e is HttpException) {
                                    val body = e.response().errorBody()
                                    val error = body!!.string()
                                    // The server's error body goes to Utility.onErrorResponse as
                                    // raw text, without being parsed here.
                                    Utility.getInstance().onErrorResponse(mActivity, error)
                                } else
                                    Utility.getInstance().failedAlert(
                                        mActivity,
                                        mActivity.resources.getString(R.string.plz_check_internet_connection),
                                        mActivity.resources.getString(R.string.plz_check_internet_connection)
                                    )
                            } catch (ex: Exception) {
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                                ex.printStackTrace()
                            }
                        }

                        private var checkMerchanrCodeResponseModel = ""

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // Stores the body text; if nothing is emitted, the buffer stays "" and
                            // onCompleted takes the no-connection branch.
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()

                        }
                    })
            } catch (exx: Exception) {
                // Failures before or during subscribing are only printed; this path produces no
                // callback and no dialog.
                exx.printStackTrace()
            }
        }




}
