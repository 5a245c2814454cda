/*
 * Sends server requests (account details, sub-categories, nearby and what's-new merchants, user
 * profile, countries, nationality, merchant sign-up, logout) and turns the JSON replies into
 * BaseActivity static data and ServiceCallBack calls. Some requests are RxJava Retrofit observers
 * that buffer the body in onNext and handle it in onCompleted on the main thread. Others do the
 * same through AsyncTask and RestClient, passing the body through shared fields. The request
 * methods store the activity, callback and request id in fields that the handlers read later.
 * Replies other than logout are routed by their "error" field either to a success handler or to an
 * alert.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.KeyguardManager
import android.app.ProgressDialog
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alimuzaffar.lib.pin.PinEntryEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.model.CountryUpdateRequestModel
import com.pelneno.UChatPay.upay.activity.ui.homescreen.model.NearByDataRequestModel
import com.pelneno.UChatPay.upay.activity.ui.homescreen.model.SkipCategoryRequestModel
import com.pelneno.UChatPay.upay.activity.ui.homescreen.model.UserReloadMerchantRequestModel
import com.pelneno.UChatPay.upay.fragment.categories.model.WhatsNewRequestModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.FingerprintHandler
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.squareup.picasso.Picasso
import java.io.IOException
import java.security.KeyStore
import java.util.Collections
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.adapter.rxjava.HttpException
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements Utility.GetUserValidationResponse so that Utility.callShowBalanceMethod can report
 * back through onValidUserResponse. One instance keeps state across calls: the activity, callback
 * and request id of the latest call, the last balance text, the balance dialog's views and the raw
 * bodies of the AsyncTask requests. Calls that share an instance therefore share these fields, and
 * the success handlers deliver to whichever serviceCallBack was stored last.
 */
class HomeScreenActivityViewModel : Utility.GetUserValidationResponse {
    /**
     * Set by the request methods (all but callLogoutWebservice) and read later by the handlers for
     * resources, dialogs and PrefManager. Calling a handler such as success before any request
     * method has run throws UninitializedPropertyAccessException.
     */
    lateinit var mActivity: Activity
    /**
     * Starts true and is set false only when success shows the upgrade dialog. That dialog
     * therefore appears at most once per instance, however many account replies arrive.
     */
    internal var flag_double_dialog = true
    /**
     * Request id supplied by the caller and handed back unchanged in onRequestComplete and
     * onError, so the caller can tell which request finished. Each request method overwrites it.
     */
    private var serviceAPI: Int = 0
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Balance text taken verbatim from "available_balance" in the last parsed account reply,
     * written by success and successBalanceRefresh. It stays empty until one of them runs, and the
     * balance dialog then shows only the "RM " prefix.
     */
    var available_balance = ""
    /**
     * Category id appended to the sub-category URL. SubCategoriesDetailsAsyntask reads this field,
     * so it must be set before that task starts.
     */
    var mCategoryId = ""
    /**
     * Reload icon of the balance dialog, assigned in callShowBalanceMethod(String).
     * accountDetailsRefreshAsyntask spins and stops it, so that task may only run after the dialog
     * was built.
     */
    lateinit var imagReloadButton: ImageView
    /**
     * Copied from callFirstWebservice's mShowDialog. When true, checkResponse, checkResponse1 and
     * accountDetailsAsyntask cancel the shared AppProgressBar, and accountDetailsAsyntask also
     * shows it.
     */
    var mShowProgress = true
    /**
     * Coordinates kept as the caller's strings, unparsed. The skip-category and nearby requests
     * copy them into their request models, and NearByDetailsAsyntask sends them as form
     * parameters.
     */
    var mLatitude = ""
    var mLongitude = ""
    lateinit var prefManager: PrefManager
    private var accountDetailsProgress: ProgressDialog? = null

    /**
     * Fetches the account details through Retrofit with a bearer token from PrefManager, against
     * AppConfig.PRODUCTION_URL rather than BaseActivity.getMainURL(). The reply goes through
     * checkResponse, which on success stores the account globals via success and reports to
     * serviceCallBack. mShowDialog does not make this method show a progress bar; it only decides
     * whether checkResponse cancels one.
     */
    fun callFirstWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        mShowDialog: Boolean,
        serviceAPI: Int
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        // Stored before the request starts, so checkResponse sees this value when the reply
        // arrives.
        mShowProgress = mShowDialog

        try {
            PrefManager.getPassaccessToken()
            val accountDetailsAPI = ApiClient.getApiClient().create(ApiInterface::class.java)
                .callAccountDetailsAPI(
                    AppConfig.PRODUCTION_URL + "/api/account/dt",
                    "Bearer " + PrefManager.getPassaccessToken(),
                    "application/json"
                )

            // subscribeOn(Schedulers.io()) runs the HTTP call off the main thread, and
            // observeOn(AndroidSchedulers.mainThread()) brings every callback back to it. The
            // dialogs and view updates in the handlers need the main thread.
            accountDetailsAPI.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<ResponseBody> {
                    // onNext buffers the body text here, and only onCompleted acts on it. It
                    // starts empty, so a completion without any body ends in the
                    // nointernetConnection dialog.
                    var productCategoryResponseModel: String = ""
                    override fun onCompleted() {
                        if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                            checkResponse(productCategoryResponseModel!!)
                        } else {
                            nointernetConnection()
                        }

                    }

                    // For an HttpException the error body is read and fed to checkResponse, so a
                    // JSON error message from the server is shown as an alert. Any other throwable
                    // shows the connectivity alert. Both paths then report R.string.failed to the
                    // callback's onError. If reading the body throws, for example because
                    // errorBody() is null, checkResponse("") shows the nointernetConnection dialog
                    // instead and onError is not called.
                    override fun onError(e: Throwable) {
                        var resp = ""
                        try {
                            if (e is HttpException) {
                                val body = e.response().errorBody()
                                resp = body!!.string()
                                checkResponse(resp)
                            } else {
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.resources.getString(R.string.plz_check_internet_connection),
                                    mActivity.resources.getString(R.string.plz_check_internet_connection)
                                )
                            }
                            serviceCallBack.onError(mActivity.resources.getString(R.string.failed), serviceAPI)
                        } catch (e1: Exception) {
                            checkResponse("")
                            return
                        }

                    }

                    // ResponseBody.string() reads and closes the body, so it can be read only
                    // once. The text is kept in the observer's own field, not in the parameter of
                    // the same name.
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        this.productCategoryResponseModel = productCategoryResponseModel.string()
                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Decides the path for a reply body by its top-level "error" field. An empty error goes to
     * success. A non-empty error is parsed as a JSON object whose "message" is shown; when that
     * message is itself an object of arrays, all array entries are joined with a blank line.
     * Example: error {"message":{"amount":["Too low","Required"]}} gives "Too low\n\nRequired",
     * and a plain-text message is shown as is. An empty body goes to nointernetConnection.
     */
    fun checkResponse(getString: String) {
        var msg = ""
        if (getString.length != 0) {
            try {
                val jsonObject = JSONObject(getString)
                val error = jsonObject.getString("error")
                if (error.length == 0) {
                    success(getString)
                } else {
                    try {
                        val mainMsg = JSONObject(error).getString("message")
                        try {
                            val jObject1 = JSONObject(mainMsg)
                            val iterator1 = jObject1.keys()
                            while (iterator1.hasNext()) {
                                val key1 = iterator1.next()
                                val value = jObject1.getString(key1)
                                // Each value must be a JSON array. A plain string value throws
                                // here, and the catch below replaces everything gathered so far
                                // with the whole message text.
                                val jArray = JSONArray(value)
                                for (j in 0 until jArray.length()) {
                                    val am = jArray.getString(j)
                                    if (msg.length == 0) {
                                        msg = msg + am
                                    } else {
                                        msg = msg + "\n" + "\n" + am
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            msg = mainMsg
                        }


                    } catch (e: Exception) {

                    }

                    // If the error itself is not a JSON object with a message, msg stays empty and
                    // the alert below still opens, with no message text.
                    if (mShowProgress) {
                        AppProgressBar.getInstance().cancelProgress()
                    }
                    Utility.getInstance().failedAlert(mActivity, msg, getString)

                }
            } catch (e: Exception) {
                // Any parse failure of the envelope, including a missing "error" key or a body
                // that is not JSON, is treated as success. The full body is handed to success,
                // which parses it again.
                success(getString)
                return
            }

        } else {
            nointernetConnection()
        }
    }

    /**
     * Hands the balance check to Utility with this object as listener. The balance dialog is built
     * only when Utility answers onValidUserResponse(true), and it uses the available_balance
     * already stored.
     */
    fun callShowBalanceMethod(activity: Activity) {
        this.mActivity = activity
        Utility.getInstance().callShowBalanceMethod(mActivity, this@HomeScreenActivityViewModel)
    }

    /**
     * Loads the sub-categories of one category. It shows AppProgressBar, sends an authenticated
     * request to BaseActivity.getMainURL() plus /api/category/sub-category/ plus the id, and on
     * success lets success2 rebuild the BaseActivity sub-category lists. The id is appended as
     * given, without URL encoding. The progress bar is cancelled on completion and on error.
     */
    fun callSubCategoryWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int, categoryId: String
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        mCategoryId = categoryId
        try {
            AppProgressBar.getInstance().showProgress(mActivity)
            val SubCategoryListAPI = ApiClient.getApiClient().create(ApiInterface::class.java)
                .callSubCategoryAPI(
                    BaseActivity.getMainURL() + "/api/category/sub-category/" + mCategoryId,
                    "Bearer " + PrefManager.getPassaccessToken(),
                    "application/json"
                )

            SubCategoryListAPI.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<ResponseBody> {
                    var productCategoryResponseModel: String = ""
                    override fun onCompleted() {
                        var msg = ""
                        // Cancelling first means every outcome below, the alerts included, runs
                        // with the progress bar already gone. The later cancelProgress in the
                        // error branch repeats it.
                        AppProgressBar.getInstance().cancelProgress()
                        // Same envelope rules as checkResponse. An empty error leads to success2,
                        // and so does a body that is not JSON or has no error key. A non-empty
                        // error leads to an alert, and an empty body to Utility's connection
                        // dialog.
                        if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                            try {
                                val jsonObject = JSONObject(productCategoryResponseModel!!)
                                val getString = jsonObject.getString("error")
                                if (getString.length == 0) {
                                    success2(productCategoryResponseModel!!)
                                } else {
                                    try {
                                        val mainMsg = JSONObject(getString).getString("message")
                                        try {
                                            val jObject1 = JSONObject(mainMsg)
                                            val iterator1 = jObject1.keys()
                                            while (iterator1.hasNext()) {
                                                val key1 = iterator1.next()
                                                val value = jObject1.getString(key1)
                                                val jArray = JSONArray(value)
                                                for (j in 0 until jArray.length()) {
                                                    val am = jArray.getString(j)
                                                    if (msg.length == 0) {
                                                        msg = msg + am
                                                    } else {
                                                        msg = msg + "\n" + "\n" + am
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            msg = mainMsg
                                        }


                                    } catch (e: Exception) {

                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    // The alert is shown on BaseActivity.getActivecontext(), not
                                    // on mActivity.
                                    BaseActivity.failedAlert(
                                        BaseActivity.getActivecontext(),
                                        msg,
                                        productCategoryResponseModel!!
                                    )

                                }
                            } catch (e: Exception) {
                                success2(productCategoryResponseModel!!)
                            }

                        } else {
                            // This is Utility's nointernetConnection, not the method of the same
                            // name in this class.
                            Utility.getInstance().nointernetConnection(mActivity)
                        }

                    }

                    // Only an HttpException yields a server error body for onErrorResponse. Any
                    // other throwable fails the cast, and onErrorResponse gets an empty string.
                    // serviceCallBack hears nothing on either path.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        var resp = ""
                        try {
                            val e1 = e as HttpException
                            val body = e1.response().errorBody()
                            resp = body!!.string()
                            Utility.getInstance().onErrorResponse(mActivity, resp)
                        } catch (e1: Exception) {
                            Utility.getInstance().onErrorResponse(mActivity, "")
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

    /**
     * Loads the merchants of one category near a location. It posts a SkipCategoryRequestModel
     * carrying the merchant sk value, latitude, longitude and category id. On success, success5
     * rebuilds the merchant lists sorted by distance.
     */
    fun callSkipSubCategoryWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int, categoryId: String, latitude: String, longitude: String
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        mCategoryId = categoryId
        mLatitude = latitude
        mLongitude = longitude

        // The request model is built before the try, so an exception from BaseActivity.getSK
        // reaches the caller instead of being printed.
        val mLongLatRequestModel = SkipCategoryRequestModel()
        // getSK takes a different key per endpoint: merchant here, and account, fav, user or
        // submenu in the other requests.
        mLongLatRequestModel.sk = BaseActivity.getSK("merchant")
        mLongLatRequestModel.lat = mLatitude
        mLongLatRequestModel.lng = mLongitude
        mLongLatRequestModel.category_id = mCategoryId
        try {

            AppProgressBar.getInstance().showProgress(mActivity)
            var SkipSubCategoryListAPI = ApiClient.getApiClient().create(ApiInterface::class.java).callSkipCategoryAPI(
                "Bearer " + PrefManager.getPassaccessToken(),
                "application/json", mLongLatRequestModel
            )

            SkipSubCategoryListAPI.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<ResponseBody> {
                    var productCategoryResponseModel: String = ""
                    // Envelope handling as in callSubCategoryWebservice. Both an empty error and a
                    // body that does not parse are routed to success5.
                    override fun onCompleted() {
                        var msg = ""
                        AppProgressBar.getInstance().cancelProgress()

                        if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                            try {
                                val jsonObject = JSONObject(productCategoryResponseModel!!)
                                val getString = jsonObject.getString("error")
                                if (getString.length == 0) {
                                    success5(productCategoryResponseModel!!)
                                } else {
                                    try {
                                        val mainMsg = JSONObject(getString).getString("message")
                                        try {
                                            val jObject1 = JSONObject(mainMsg)
                                            val iterator1 = jObject1.keys()
                                            while (iterator1.hasNext()) {
                                                val key1 = iterator1.next()
                                                val value = jObject1.getString(key1)
                                                val jArray = JSONArray(value)
                                                for (j in 0 until jArray.length()) {
                                                    val am = jArray.getString(j)
                                                    if (msg.length == 0) {
                                                        msg = msg + am
                                                    } else {
                                                        msg = msg + "\n" + "\n" + am
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            msg = mainMsg
                                        }


                                    } catch (e: Exception) {

                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    BaseActivity.failedAlert(
                                        BaseActivity.getActivecontext(),
                                        msg,
                                        productCategoryResponseModel!!
                                    )

                                }
                            } catch (e: Exception) {
                                success5(productCategoryResponseModel!!)
                            }

                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    // Same error reporting as the sub-category request: onErrorResponse gets the
                    // HTTP error body or an empty string, and no callback is made.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        var resp = ""
                        try {
                            val e1 = e as HttpException
                            val body = e1.response().errorBody()
                            resp = body!!.string()
                            Utility.getInstance().onErrorResponse(mActivity, resp)
                        } catch (e1: Exception) {
                            Utility.getInstance().onErrorResponse(mActivity, "")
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

    /**
     * Rebuilds the BaseActivity merchant lists from a merchant response. The lists are parallel:
     * index i in every list describes the same merchant. They are all cleared first so nothing
     * from an earlier response remains. prefManager is lateinit and is normally assigned in
     * success(). If success() has not run on this instance, it is created here before the read.
     */
    protected fun success5(getString: String) {
        try {
            BaseActivity.MerchantID.clear()
            BaseActivity.MerchantName.clear()
            BaseActivity.MerchantImage.clear()
            BaseActivity.MerchantDescription.clear()
            BaseActivity.MerchantRating.clear()
            BaseActivity.MerchantPhoneNumber.clear()
            BaseActivity.MerchantLatitude.clear()
            BaseActivity.MerchantLongitude.clear()
            BaseActivity.MerchantDistance.clear()
            BaseActivity.MerchantDisable.clear()
            BaseActivity.MerchantAddress.clear()
            BaseActivity.ShahriahCategory.clear()

            // data is read as a string and parsed again as an array, so it must be a JSON array. A
            // missing data key or a non-array throws into the catch, which reports R.string.failed
            // with every list already cleared.
            val mainObject = JSONObject(getString).getString("data")
            var jsonArr = JSONArray(mainObject)
            // Sorting happens before the lists are filled, so index 0 of each list is the merchant
            // with the smallest km value.
            jsonArr = sortJsonArray(jsonArr)
            if (!::prefManager.isInitialized) {
                prefManager = PrefManager(mActivity)
            }
            // The status is read, but no branch filters the merchants
            when (prefManager.sharihaStatus) {
                "700" -> {
                }
                "701" -> {
                }
            }
            // Each element is turned into text and parsed again as a JSONObject. A missing
            // attribute throws and stops the loop; entries already added stay in the lists, and
            // the callback gets R.string.failed.
            for (i in 0 until jsonArr.length()) {
                val jsonObject = jsonArr.get(i)
                val innerJsonObject = JSONObject(jsonObject.toString())
                BaseActivity.MerchantID.add(innerJsonObject.getString("id"))
                val attributes = innerJsonObject.getJSONObject("attributes")
                BaseActivity.MerchantName.add(attributes.getString("trading_name"))
                BaseActivity.MerchantImage.add(attributes.getString("image"))
                BaseActivity.MerchantDescription.add(attributes.getString("description"))
                BaseActivity.MerchantRating.add(attributes.getString("rating"))
                // ShahriahCategory is cleared and filled only in this method. success3 and
                // success4 leave it unchanged.
                BaseActivity.ShahriahCategory.add(attributes.getString("shahriah_category"))
                BaseActivity.MerchantPhoneNumber.add(attributes.getString("phone_number"))
                BaseActivity.MerchantLatitude.add(attributes.getString("lat"))
                BaseActivity.MerchantLongitude.add(attributes.getString("lng"))
                BaseActivity.MerchantDistance.add(attributes.getString("km"))
                BaseActivity.MerchantAddress.add(attributes.getString("address"))
                BaseActivity.MerchantDisable.add(attributes.getString("disable"))
            }

            // The callback gets the R.string.success text, not the merchant data. Callers read the
            // BaseActivity lists afterwards.
            serviceCallBack
                .onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)

        } catch (e: Exception) {

            serviceCallBack
                .onRequestComplete(mActivity.resources.getString(R.string.failed), serviceAPI)
            return
        }

    }


    /**
     * Returns a new array with the same objects ordered by ascending numeric attributes.km; the
     * input array is not changed. Collections.sort is stable, so equal distances keep their server
     * order. Example: km values "2.5", "0.8" and "abc" come out as abc, 0.8, 2.5. If any element
     * is not a JSON object, the copy loop throws before anything is put, and an empty array is
     * returned.
     */
    fun sortJsonArray(jsonArray: JSONArray): JSONArray {
        val jsonValues = ArrayList<JSONObject>()
        val sortedJsonArray = JSONArray()
        try {
            for (i in 0 until jsonArray.length()) {
                jsonValues.add(jsonArray.getJSONObject(i))
            }
            Collections.sort(jsonValues, object : Comparator<JSONObject> {
                // Nearest merchants first
                override fun compare(a: JSONObject, b: JSONObject): Int {
                    var distanceA = 0.0
                    var distanceB = 0.0
                    // Both values start at 0.0. A merchant whose "attributes" or "km" is missing
                    // or not numeric counts as 0.0, so it sorts first.
                    try {
                        distanceA = a.getJSONObject("attributes").getString("km").toDouble()
                    } catch (e: Exception) {
                    }
                    try {
                        distanceB = b.getJSONObject("attributes").getString("km").toDouble()
                    } catch (e: Exception) {
                    }
                    // Double.compareTo gives a total order, so a km text such as "NaN", which
                    // parses to NaN, sorts after every number.
                    return distanceA.compareTo(distanceB)
                }
            })
            for (i in 0 until jsonArray.length()) {
                sortedJsonArray.put(jsonValues[i])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sortedJsonArray
    }

    /**
     * Loads merchants near the given coordinates. It posts a NearByDataRequestModel with the
     * merchant sk value, latitude and longitude. On success, success3 rebuilds the merchant lists
     * in the order the server sent them, without sorting.
     */
    fun callNearByWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack, serviceAPI: Int, latitude: String, longitude: String
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        mLatitude = latitude
        mLongitude = longitude
        val mNearByDataRequestModel = NearByDataRequestModel()
        mNearByDataRequestModel.sk = BaseActivity.getSK("merchant")
        mNearByDataRequestModel.lat = mLatitude
        mNearByDataRequestModel.lng = mLongitude
        try {

            AppProgressBar.getInstance().showProgress(mActivity)
            val NearByDetailsAPI = ApiClient.getApiClient().create(ApiInterface::class.java).callNearByWebserviceAPI(
                "Bearer " + PrefManager.getPassaccessToken(),
                "application/json", mNearByDataRequestModel
            )

            NearByDetailsAPI.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<ResponseBody> {
                    var productCategoryResponseModel: String = ""
                    override fun onCompleted() {
                        var msg = ""
                        AppProgressBar.getInstance().cancelProgress()

                        // Envelope handling as in the other merchant requests. Both an empty error
                        // and an unparseable body lead to success3.
                        if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                            try {
                                val jsonObject = JSONObject(productCategoryResponseModel!!)
                                val getString = jsonObject.getString("error")
                                if (getString.length == 0) {
                                    success3(productCategoryResponseModel!!)
                                } else {
                                    try {
                                        val mainMsg = JSONObject(getString).getString("message")
                                        try {
                                            val jObject1 = JSONObject(mainMsg)
                                            val iterator1 = jObject1.keys()
                                            while (iterator1.hasNext()) {
                                                val key1 = iterator1.next()
                                                val value = jObject1.getString(key1)
                                                val jArray = JSONArray(value)
                                                for (j in 0 until jArray.length()) {
                                                    val am = jArray.getString(j)
                                                    if (msg.length == 0) {
                                                        msg = msg + am
                                                    } else {
                                                        msg = msg + "\n" + "\n" + am
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            msg = mainMsg
                                        }


                                    } catch (e: Exception) {

                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    BaseActivity.failedAlert(
                                        BaseActivity.getActivecontext(),
                                        msg,
                                        productCategoryResponseModel!!
                                    )

                                }
                            } catch (e: Exception) {
                                success3(productCategoryResponseModel!!)
                            }

                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }

                    }

                    // An HttpException is passed to onErrorResponse without notifying
                    // serviceCallBack. Only a throwable that is not an HttpException reaches the
                    // callback, through the catch below.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        var resp = ""
                        try {
                            val e1 = e as HttpException
                            val body = e1.response().errorBody()
                            resp = body!!.string()
                            Utility.getInstance().onErrorResponse(mActivity, resp)
                        } catch (e1: Exception) {
                            // Here a failed cast is logged and reported to the caller as failed.
                            // No dialog is shown.
                            e1.printStackTrace()
                            serviceCallBack.onError(mActivity.resources.getString(R.string.failed), serviceAPI)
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

    /**
     * Posts the scanned QR id in a UserReloadMerchantRequestModel with the bearer token, and shows
     * AppProgressBar until the observer completes or fails. A non-empty error opens an alert built
     * from its message, and an empty body opens Utility's connection dialog. Throwables that are
     * not an HttpException are only printed.
     */
    fun callUserReloadMerchantWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int, qrId: String
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val mUserReloadMerchantRequestModel = UserReloadMerchantRequestModel()
        mUserReloadMerchantRequestModel.qr_id = qrId
        PrefManager.getPassaccessToken()

        try {

            AppProgressBar.getInstance().showProgress(mActivity)
            val DetailsAPI = ApiClient.getApiClient().create(ApiInterface::class.java).callUserReloadMerchantAPI(
                "Bearer " + PrefManager.getPassaccessToken(),
                "application/json", mUserReloadMerchantRequestModel
            )

            DetailsAPI.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<ResponseBody> {
                    var productCategoryResponseModel: String = ""
                    override fun onCompleted() {
                        var msg = ""
                        AppProgressBar.getInstance().cancelProgress()

                        if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                            try {
                                val jsonObject = JSONObject(productCategoryResponseModel!!)
                                val getString = jsonObject.getString("error")
                                if (getString.length == 0) {
                                    success5(productCategoryResponseModel!!)
                                } else {
                                    try {
                                        val mainMsg = JSONObject(getString).getString("message")
                                        try {
                                            val jObject1 = JSONObject(mainMsg)
                                            val iterator1 = jObject1.keys()
                                            while (iterator1.hasNext()) {
                                                val key1 = iterator1.next()
                                                val value = jObject1.getString(key1)
                                                val jArray = JSONArray(value)
                                                for (j in 0 until jArray.length()) {
                                                    val am = jArray.getString(j)
                                                    if (msg.length == 0) {
                                                        msg = msg + am
                                                    } else {
                                                        msg = msg + "\n" + "\n" + am
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            msg = mainMsg
                                        }


                                    } catch (e: Exception) {

                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    BaseActivity.failedAlert(
                                        BaseActivity.getActivecontext(),
                                        msg,
                                        productCategoryResponseModel!!
                                    )

                                }
                            } catch (e: Exception) {
                                success6(productCategoryResponseModel!!)
                            }

                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }

                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        var resp = ""
                        try {
                            val e1 = e as HttpException
                            val body = e1.response().errorBody()
                            resp = body!!.string()
                            Utility.getInstance().onErrorResponse(mActivity, resp)
                        } catch (e1: Exception) {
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

    /**
     * Passes the raw reply text, not a status string, to onRequestComplete with the stored request
     * id, so the caller parses the reply itself.
     */
    protected fun success6(getString: String) {
        serviceCallBack
            .onRequestComplete(getString, serviceAPI)

    }

    /**
     * Asks the server, at a fixed path on AppConfig.PRODUCTION_URL, to send the join-as-merchant
     * notification. The request carries only headers. Both an empty error and an unparseable body
     * pass the raw reply to the caller through success6.
     */
    fun callRegisterAsMerchantWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        PrefManager.getPassaccessToken()
        try {

            AppProgressBar.getInstance().showProgress(mActivity)
            val DetailsAPI = ApiClient.getApiClient().create(ApiInterface::class.java).callRegisterAsMerchantAPI(
                AppConfig.PRODUCTION_URL + "/api/send-notification-to-sales-join-as-merchant",
                "Bearer " + PrefManager.getPassaccessToken(),
                "application/json"
            )

            DetailsAPI.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<ResponseBody> {
                    var productCategoryResponseModel: String = ""
                    override fun onCompleted() {
                        var msg = ""
                        AppProgressBar.getInstance().cancelProgress()

                        if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                            try {
                                val jsonObject = JSONObject(productCategoryResponseModel!!)
                                val getString = jsonObject.getString("error")
                                if (getString.length == 0) {
                                    success6(productCategoryResponseModel!!)
                                } else {
                                    try {
                                        val mainMsg = JSONObject(getString).getString("message")
                                        try {
                                            val jObject1 = JSONObject(mainMsg)
                                            val iterator1 = jObject1.keys()
                                            while (iterator1.hasNext()) {
                                                val key1 = iterator1.next()
                                                val value = jObject1.getString(key1)
                                                val jArray = JSONArray(value)
                                                for (j in 0 until jArray.length()) {
                                                    val am = jArray.getString(j)
                                                    if (msg.length == 0) {
                                                        msg = msg + am
                                                    } else {
                                                        msg = msg + "\n" + "\n" + am
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            msg = mainMsg
                                        }


                                    } catch (e: Exception) {

                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    BaseActivity.failedAlert(
                                        BaseActivity.getActivecontext(),
                                        msg,
                                        productCategoryResponseModel!!
                                    )

                                }
                            } catch (e: Exception) {
                                success6(productCategoryResponseModel!!)
                            }

                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }

                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        var resp = ""
                        try {
                            val e1 = e as HttpException
                            val body = e1.response().errorBody()
                            resp = body!!.string()
                            Utility.getInstance().onErrorResponse(mActivity, resp)
                        } catch (e1: Exception) {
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

    private val KEY_NAME = "yourKey"
    lateinit var cipher: Cipher
    lateinit var keyStore: KeyStore
    lateinit var keyGenerator: KeyGenerator
    private var fingerprintManager: FingerprintManager? = null
    private var keyguardManager: KeyguardManager? = null
    internal lateinit var helper: FingerprintHandler
    private var cryptoObject: FingerprintManager.CryptoObject? = null
    internal lateinit var dialog: Dialog

    /**
     * Fetches the user profile on an AsyncTask. A fresh userAsyntask is created for each call
     * because an AsyncTask instance can be executed only once.
     */
    fun callUserAPIWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        userAsyntask().execute()
    }

    /**
     * A false answer is ignored: no dialog is shown and no callback is made.
     */
    override fun onValidUserResponse(isValid: Boolean) {
        if (isValid) {
            callShowBalanceMethod(available_balance)
        }
    }

    internal lateinit var pinEntry: PinEntryEditText
    /**
     * Builds and shows the full-screen balance dialog. Profile fields come from
     * BaseActivity.accountDetailsJSON, which success fills, and the balance comes from the
     * argument. The method also stores txtMsg and imagReloadButton in fields that
     * accountDetailsRefreshAsyntask and successBalanceRefresh later write to, so it must run
     * before either. The dialog is a local value, not the dialog field.
     */
    fun callShowBalanceMethod(mBalance: String) {
        val dialog = Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_show_balance)
        txtMsg = dialog.findViewById<View>(R.id.balanceAmount_show) as TextView
        val txt_gold = dialog.findViewById<View>(R.id.txt_gold) as TextView
        val txt_silver = dialog.findViewById<View>(R.id.txt_silver) as TextView
        val txt_floating_value = dialog.findViewById<View>(R.id.txt_floating_value) as TextView
        val ok = dialog.findViewById<View>(R.id.btn_cancel) as Button
        val profile_image = dialog.findViewById<View>(R.id.nav_header_profile) as ImageView
        imagReloadButton = dialog.findViewById<View>(R.id.img_reload_button) as ImageView
        val close_button = dialog.findViewById<View>(R.id.img_close_button) as ImageView
        val uchatPayId = dialog.findViewById<View>(R.id.txt_upay_id) as TextView
        val txtDisplayName = dialog.findViewById<View>(R.id.txt_display_name) as TextView
        // Keys are read in order, and the first missing one stops the block. Fields already set
        // keep their new text, and the rest keep the layout's defaults. If accountDetailsJSON is
        // not JSON, no profile field is filled.
        try {
            val jsonObject = JSONObject(BaseActivity.accountDetailsJSON)
            val profile_url = jsonObject.getString("secure_image")
            Picasso.get().load(profile_url).into(profile_image)
            uchatPayId.text = "UChat ID: " + jsonObject.getString("username")
            txtDisplayName.text = jsonObject.getString("uchat_name")
            txt_gold.text = jsonObject.getString("balance_gold_coins")
            txt_silver.text = jsonObject.getString("balance_silver_coins")
            txt_floating_value.text = "Floating Amount: " + jsonObject.getString("floating_balance")
        } catch (e: Exception) {

        }

        // Set after the try, so the balance shows even when the profile block failed.
        txtMsg.text = "RM " + mBalance
        ok.setOnClickListener { dialog.dismiss() }
        close_button.setOnClickListener { dialog.dismiss() }
        // Each tap starts a new refresh task, which spins this icon until its reply is handled.
        imagReloadButton.setOnClickListener {
            accountDetailsRefreshAsyntask().execute()
        }
        dialog.show()
    }


    /**
     * Fetches account details like callFirstWebservice, but through RestClient against
     * BaseActivity.getMainURL(), with the account sk parameter. The reply is left in the shared
     * getResult field. onPostExecute checks it with the same envelope rules, leading to success or
     * to an alert.
     */
    inner class accountDetailsAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            if (mShowProgress) {
                AppProgressBar.getInstance().showProgress(mActivity)
            }
        }

        /**
         * Runs off the main thread. An exception from Execute1 is only printed, and getResponse is
         * read regardless. A null or empty result leads to nointernetConnection in onPostExecute.
         */
        override fun doInBackground(vararg params: String): String {
            val client =
                RestClient(BaseActivity.getMainURL() + "/api/account/dt")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("account"))
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }

            // The body reaches onPostExecute through getResult, not through the return value,
            // which is always empty. getResult is shared with the sub-category, refresh, nearby
            // and what's-new tasks.
            getResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            var msg = ""
            if (mShowProgress) {
                AppProgressBar.getInstance().cancelProgress()
            }
            if (getResult != null && getResult!!.length != 0) {
                try {
                    val jsonObject = JSONObject(getResult)
                    val getString = jsonObject.getString("error")
                    if (getString.length == 0) {
                        success(getResult!!)
                    } else {
                        try {
                            val mainMsg = JSONObject(getString).getString("message")
                            try {
                                val jObject1 = JSONObject(mainMsg)
                                val iterator1 = jObject1.keys()
                                while (iterator1.hasNext()) {
                                    val key1 = iterator1.next()
                                    val value = jObject1.getString(key1)
                                    val jArray = JSONArray(value)
                                    for (j in 0 until jArray.length()) {
                                        val am = jArray.getString(j)
                                        if (msg.length == 0) {
                                            msg = msg + am
                                        } else {
                                            msg = msg + "\n" + "\n" + am
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                msg = mainMsg
                            }


                        } catch (e: Exception) {

                        }

                        if (mShowProgress) {
                            AppProgressBar.getInstance().cancelProgress()
                        }
                        Utility.getInstance().failedAlert(mActivity, msg, getResult!!)
                    }

                } catch (e: Exception) {
                    success(getResult!!)
                }

                super.onPostExecute(result)
            } else {
                nointernetConnection()
            }
        }
    }

    /**
     * Fetches the first page of favourites, ten per page, with the fav sk value. On success,
     * favsuccess stores the data text in BaseActivity.favouriteListJSON. serviceCallBack is not
     * called on any path.
     */
    private inner class favouriteListAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): String {
            val client =
                RestClient(BaseActivity.getMainURL() + "/api/fav/ls")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("fav"))
            client.AddParam("page", "1")
            client.AddParam("limit", "10")
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }

            getFavResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            var msg = ""
            AppProgressBar.getInstance().cancelProgress()
            if (getFavResult != null && getFavResult!!.length != 0) {
                try {
                    val jsonObject = JSONObject(getFavResult)
                    val getString = jsonObject.getString("error")
                    if (getString.length == 0) {
                        favsuccess(getFavResult!!)
                    } else {
                        try {
                            val mainMsg = JSONObject(getString).getString("message")
                            try {
                                val jObject1 = JSONObject(mainMsg)
                                val iterator1 = jObject1.keys()
                                while (iterator1.hasNext()) {
                                    val key1 = iterator1.next()
                                    val value = jObject1.getString(key1)
                                    val jArray = JSONArray(value)
                                    for (j in 0 until jArray.length()) {
                                        val am = jArray.getString(j)
                                        if (msg.length == 0) {
                                            msg = msg + am
                                        } else {
                                            msg = msg + "\n" + "\n" + am
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                msg = mainMsg
                            }


                        } catch (e: Exception) {

                        }

                        AppProgressBar.getInstance().cancelProgress()
                        BaseActivity.failedAlert(BaseActivity.getActivecontext(), msg, getFavResult!!)

                    }
                } catch (e: Exception) {
                    favsuccess(getFavResult!!)
                }

                super.onPostExecute(result)
            } else {
                nointernetConnection()
            }
        }
    }

    /**
     * Created anew in each userAsyntask.onPreExecute and dismissed in its onPostExecute. Reading
     * it before the first task has started throws.
     */
    lateinit var pContactsProgress: ProgressDialog

    /**
     * Fetches /api/user with the user sk value while a blocking ProgressDialog is shown. Every
     * non-empty reply is handed to usersuccess, which parses it and reports success or failure. An
     * empty or null reply opens the nointernetConnection dialog.
     */
    private inner class userAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {

            pContactsProgress = ProgressDialog(mActivity)
            pContactsProgress.setTitle("Contact Details")
            pContactsProgress.setMessage("Please wait..")
            pContactsProgress.show()
            // Together with the line below, this keeps the user from dismissing the dialog; only
            // onPostExecute closes it.
            pContactsProgress.setCancelable(false)
            pContactsProgress.setCanceledOnTouchOutside(false)

            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): String {
            val client =
                RestClient(BaseActivity.getMainURL() + "/api/user")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("user"))
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }

            getUserResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            var msg = ""
            // Dismissed before the reply is checked, so it closes on every outcome.
            pContactsProgress.dismiss()
            if (getUserResult != null && getUserResult!!.length != 0) {
                try {
                    val jsonObject = JSONObject(getUserResult)
                    if (getUserResult != null) {
                        usersuccess(getUserResult!!)
                    } else {
                        var getString = mActivity.resources
                            .getString(R.string.connection_problem_try_again_later)

                        try {
                            getString = JSONObject(getString).getString("message")
                            try {
                                val jObject1 = JSONObject(getString)
                                val iterator1 = jObject1.keys()
                                while (iterator1.hasNext()) {
                                    val key1 = iterator1.next()
                                    val value = jObject1.getString(key1)
                                    val jArray = JSONArray(value)
                                    for (j in 0 until jArray.length()) {
                                        val am = jArray.getString(j)
                                        if (msg.length == 0) {
                                            msg = msg + am
                                        } else {
                                            msg = msg + "\n" + "\n" + am
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                msg = getString
                            }


                        } catch (e: Exception) {

                        }

                        userfailed(msg)
                    }

                } catch (e: Exception) {
                    usersuccess(getUserResult!!)
                }

                super.onPostExecute(result)
            } else {
                nointernetConnection()
            }
        }
    }

    /**
     * Raw reply of the last account, sub-category, refresh, nearby or what's-new task. Each of
     * these tasks overwrites it in doInBackground and reads it in onPostExecute.
     */
    private var getResult: String? = null
    private var getFavResult: String? = null
    /**
     * Raw /api/user reply. usersuccess parses this field rather than its argument, so the field
     * must be set first, as userAsyntask does.
     */
    var getUserResult: String? = null

    /**
     * AsyncTask counterpart of callSubCategoryWebservice. It reads the category id from
     * mCategoryId, sends no sk parameter, and hands a successful or unparseable reply to success2.
     */
    inner class SubCategoriesDetailsAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {
            val client =
                RestClient(BaseActivity.getMainURL() + "/api/category/sub-category/" + mCategoryId)
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")

            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }

            getResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            var msg = ""
            AppProgressBar.getInstance().cancelProgress()
            if (getResult != null && getResult!!.length != 0) {
                try {
                    val jsonObject = JSONObject(getResult)
                    val getString = jsonObject.getString("error")
                    if (getString.length == 0) {
                        success2(getResult!!)
                    } else {
                        try {
                            val mainMsg = JSONObject(getString).getString("message")
                            try {
                                val jObject1 = JSONObject(mainMsg)
                                val iterator1 = jObject1.keys()
                                while (iterator1.hasNext()) {
                                    val key1 = iterator1.next()
                                    val value = jObject1.getString(key1)
                                    val jArray = JSONArray(value)
                                    for (j in 0 until jArray.length()) {
                                        val am = jArray.getString(j)
                                        if (msg.length == 0) {
                                            msg = msg + am
                                        } else {
                                            msg = msg + "\n" + "\n" + am
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                msg = mainMsg
                            }


                        } catch (e: Exception) {

                        }

                        AppProgressBar.getInstance().cancelProgress()
                        BaseActivity.failedAlert(BaseActivity.getActivecontext(), msg, getResult!!)

                    }
                } catch (e: Exception) {
                    success2(getResult!!)
                }

                super.onPostExecute(result)
            } else {
                nointernetConnection()
            }
        }
    }

    /**
     * Refreshes the balance shown in the open balance dialog. It spins imagReloadButton while the
     * request runs, then writes the new balance into txtMsg, so both views must come from an
     * earlier callShowBalanceMethod(String). It shares getResult with the other tasks.
     */
    inner class accountDetailsRefreshAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            val animation2 = AnimationUtils.loadAnimation(mActivity, R.anim.button_rotate)
            //this will cause the animation to repeat itself
            animation2.repeatCount = Animation.INFINITE

            imagReloadButton.startAnimation(animation2)
        }

        override fun doInBackground(vararg params: String): String {
            val client =
                RestClient(BaseActivity.getMainURL() + "/api/account/dt")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("account"))
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }

            getResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            var msg = ""
            // Stopped first so the icon stops on every outcome, the empty-reply dialog included.
            imagReloadButton.clearAnimation()
            if (getResult != null && getResult!!.length != 0) {
                try {
                    val jsonObject = JSONObject(getResult)
                    val getString = jsonObject.getString("error")
                    if (getString.length == 0) {
                        // An empty "error" goes to success(), which updates available_balance and
                        // the account globals, and txtMsg is then set from it. Only a body that
                        // fails JSON parsing reaches successBalanceRefresh.
                        success(getResult!!)
                        txtMsg.text = "RM " + available_balance
                    } else {
                        try {
                            val mainMsg = JSONObject(getString).getString("message")
                            try {
                                val jObject1 = JSONObject(mainMsg)
                                val iterator1 = jObject1.keys()
                                while (iterator1.hasNext()) {
                                    val key1 = iterator1.next()
                                    val value = jObject1.getString(key1)
                                    val jArray = JSONArray(value)
                                    for (j in 0 until jArray.length()) {
                                        val am = jArray.getString(j)
                                        if (msg.length == 0) {
                                            msg = msg + am
                                        } else {
                                            msg = msg + "\n" + "\n" + am
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                msg = mainMsg
                            }

                        } catch (e: Exception) {

                        }

                        imagReloadButton.clearAnimation()
                        Utility.getInstance().failedAlert(mActivity, msg, getResult!!)

                    }
                } catch (e: Exception) {
                    successBalanceRefresh(getResult!!)
                }

                super.onPostExecute(result)
            } else {
                nointernetConnection()
            }
        }
    }

    /**
     * AsyncTask counterpart of callNearByWebservice. It POSTs the merchant sk value with mLatitude
     * and mLongitude as form parameters and routes a successful or unparseable reply to success3.
     * An empty reply opens Utility's connection dialog.
     */
    private inner class NearByDetailsAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {
            val client =
                RestClient(BaseActivity.getMainURL() + "/api/merchant-nearby")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("merchant"))
            client.AddParam("lat", mLatitude)
            client.AddParam("lng", mLongitude)
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }

            getResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            var msg = ""
            AppProgressBar.getInstance().cancelProgress()
            if (getResult != null && getResult!!.length != 0) {
                try {
                    val jsonObject = JSONObject(getResult)
                    val getString = jsonObject.getString("error")
                    if (getString.length == 0) {
                        success3(getResult!!)
                    } else {
                        try {
                            val mainMsg = JSONObject(getString).getString("message")
                            try {
                                val jObject1 = JSONObject(mainMsg)
                                val iterator1 = jObject1.keys()
                                while (iterator1.hasNext()) {
                                    val key1 = iterator1.next()
                                    val value = jObject1.getString(key1)
                                    val jArray = JSONArray(value)
                                    for (j in 0 until jArray.length()) {
                                        val am = jArray.getString(j)
                                        if (msg.length == 0) {
                                            msg = msg + am
                                        } else {
                                            msg = msg + "\n" + "\n" + am
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                msg = mainMsg
                            }


                        } catch (e: Exception) {

                        }

                        AppProgressBar.getInstance().cancelProgress()
                        BaseActivity.failedAlert(BaseActivity.getActivecontext(), msg, getResult!!)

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
     * AsyncTask counterpart of callWhatsNewWebservice. The coordinates come from
     * BaseActivity.mLatitude and mLongitude, not from this instance's fields, and are written to
     * the debug log before the POST. Replies go to success4.
     */
    private inner class WhatsNewDetailsAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(mActivity)
        }

        override fun doInBackground(vararg params: String): String {
            val client =
                RestClient(BaseActivity.getMainURL() + "/api/merchant-whats-new")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("submenu"))
            client.AddParam("lat", BaseActivity.mLatitude)
            client.AddParam("lng", BaseActivity.mLongitude)
            Log.d("mLatitude", BaseActivity.mLatitude)
            Log.d("mLongitude", BaseActivity.mLongitude)
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }

            getResult = client.getResponse()
            return ""
        }

        override fun onPostExecute(result: String) {
            var msg = ""
            AppProgressBar.getInstance().cancelProgress()
            if (getResult != null && getResult!!.length != 0) {
                try {
                    val jsonObject = JSONObject(getResult)
                    val getString = jsonObject.getString("error")
                    if (getString.length == 0) {
                        success4(getResult!!)
                    } else {
                        try {
                            val mainMsg = JSONObject(getString).getString("message")
                            try {
                                val jObject1 = JSONObject(mainMsg)
                                val iterator1 = jObject1.keys()
                                while (iterator1.hasNext()) {
                                    val key1 = iterator1.next()
                                    val value = jObject1.getString(key1)
                                    val jArray = JSONArray(value)
                                    for (j in 0 until jArray.length()) {
                                        val am = jArray.getString(j)
                                        if (msg.length == 0) {
                                            msg = msg + am
                                        } else {
                                            msg = msg + "\n" + "\n" + am
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                msg = mainMsg
                            }


                        } catch (e: Exception) {

                        }

                        AppProgressBar.getInstance().cancelProgress()
                        BaseActivity.failedAlert(BaseActivity.getActivecontext(), msg, getResult!!)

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

    /**
     * Reads data.attributes from an account reply and copies it into BaseActivity globals,
     * available_balance and PrefManager. Each getString throws on a missing key, so values set
     * before that key are updated while later ones keep their old values; the exception is only
     * printed. onRequestComplete sits after the try, so the caller is told success whether or not
     * parsing worked.
     */
    protected fun success(getString: String) {
        try {
            val mainObjectName = JSONObject(getString).getString("data")
            val jsonObject = JSONObject(mainObjectName)
            val attributes = jsonObject.getString("attributes")
            // The whole attributes text is stored first, so the balance dialog can read it even
            // when a later key is missing.
            BaseActivity.accountDetailsJSON = attributes
            val jsonObject1 = JSONObject(attributes)
            val accountHolderName = jsonObject1.getString("account_holder_name")
            val accountNumber = jsonObject1.getString("account_number")
            val accountType = jsonObject1.getString("account_type")
            available_balance = jsonObject1.getString("available_balance")
            jsonObject1.getString("account_status")
            jsonObject1.getString("created_at")
            jsonObject1.getString("updated_at")
            val wallpaperPath = jsonObject1.getString("wallpaper_path")
            val accountGroupType = jsonObject1.getString("account_group_type")
            val upgradeStatusId = jsonObject1.getString("upgrade_status_id")

            BaseActivity.nationalityType = jsonObject1.getString("nationality")
            val countryID = jsonObject1.getString("nationality_id")
            // An empty nationality_id makes HomeScreenActivityViewNew.checkCountry() run. A
            // missing key throws instead and skips everything below.
            if (countryID.equals("")){
                HomeScreenActivityViewNew.checkCountry()
            }

            BaseActivity.accountType = accountGroupType
            BaseActivity.user_name = jsonObject1.getString("username")
            // getInt needs a number or a numeric string. Anything else throws and leaves the
            // email, phone number and later values unchanged.
            BaseActivity.accountFingerprint = jsonObject1.getInt("fingerprint")
            BaseActivity.accountEmail = jsonObject1.getString("email")
            BaseActivity.accountPhoneNumber = jsonObject1.getString("mobile_number")
            BaseActivity.upayAccountNumber = accountNumber
            BaseActivity.transferFromName = accountHolderName
            BaseActivity.checkLoginType = accountType
            BaseActivity.url_home_bg = wallpaperPath
            // prefManager is created here. Anything that reads it, other than success5 which
            // creates it when missing, depends on this having run first.
            prefManager = PrefManager(mActivity)
            // setIsMalaysian is written only when the local key exists: "1" gives true, and any
            // other value gives false. Without the key, the stored choice is left as it was.
            if (jsonObject1.has("local")){
                prefManager.setIsMalaysian(jsonObject1.getString("local") == "1")
            }

            prefManager.accountType = BaseActivity.accountType
            // The upgrade dialog needs all of these: an active wallet, group type Basic in any
            // letter case, upgradeStatusId not equal to "4", and no earlier dialog from this
            // instance. prefManager.upgradeStatus must then also be true.
            if (prefManager.activeWallet && accountGroupType.equals("Basic", true) && !upgradeStatusId.equals("4", true) && flag_double_dialog) {
                if (prefManager.upgradeStatus) {
                    flag_double_dialog = false
                    Utility.getInstance().displayUpgradeDialog(mActivity)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        serviceCallBack
            .onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)
    }

    /**
     * Shows a non-cancelable alert whose only button finishes mActivity, so the screen closes
     * after an empty reply. Exceptions while building or showing it, an uninitialised mActivity
     * included, are printed, and no alert appears.
     */
    protected fun nointernetConnection() {
        try {
            AlertDialog.Builder(mActivity).setCancelable(false).setTitle("Zapp")
                .setMessage(mActivity.resources.getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay"
                ) { dialog, which -> mActivity.finish() }.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stores the data field's text as given. A reply without data leaves favouriteListJSON
     * unchanged, and the error is ignored.
     */
    protected fun favsuccess(getString: String) {
        try {
            val mainObjectName = JSONObject(getString).getString("data")
            BaseActivity.favouriteListJSON = mainObjectName
        } catch (e: Exception) {
        }

    }

    /**
     * Clears the four BaseActivity sub-category lists, then appends one entry per element of data,
     * keeping them parallel by index. The callback gets R.string.success, or R.string.failed on
     * any parse error; entries added before the error stay in the lists.
     */
    protected fun success2(getString: String) {
        try {
            BaseActivity.SubCategoryID.clear()
            BaseActivity.SubCategoryName.clear()
            BaseActivity.SubCategoryImage.clear()
            BaseActivity.SubCategoryBackgroundImage.clear()
            val jsonObject = JSONObject(getString).getString("data")
            val jsonArr = JSONArray(jsonObject)
            for (i in 0 until jsonArr.length()) {
                val jsonObject = JSONObject(jsonArr.get(i).toString())

                BaseActivity.SubCategoryID.add(jsonObject.getString("id"))
                val attributes = jsonObject.getJSONObject("attributes")
                BaseActivity.SubCategoryName.add(attributes.getString("name"))
                BaseActivity.SubCategoryBackgroundImage.add(attributes.getString("background_image"))
                BaseActivity.SubCategoryImage.add(attributes.getString("image"))

            }
            serviceCallBack
                .onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)

        } catch (e: Exception) {

            serviceCallBack
                .onRequestComplete(mActivity.resources.getString(R.string.failed), serviceAPI)
        }

    }

    //nearby service
    protected fun success3(getString: String) {
        // Same filling as success5, but in server order, without sorting and without touching
        // ShahriahCategory.
        try {
            BaseActivity.MerchantID.clear()
            BaseActivity.MerchantName.clear()
            BaseActivity.MerchantImage.clear()
            BaseActivity.MerchantDescription.clear()
            BaseActivity.MerchantRating.clear()
            BaseActivity.MerchantPhoneNumber.clear()
            BaseActivity.MerchantLatitude.clear()
            BaseActivity.MerchantLongitude.clear()
            BaseActivity.MerchantDistance.clear()
            BaseActivity.MerchantDisable.clear()
            BaseActivity.MerchantAddress.clear()
            val mainObject = JSONObject(getString).getString("data")
            var jsonArr = JSONArray(mainObject)
            for (i in 0 until jsonArr.length()) {
                val jsonObject = JSONObject(jsonArr.get(i).toString())
                BaseActivity.MerchantID.add(jsonObject.getString("id"))
                val attributes = jsonObject.getJSONObject("attributes")
                BaseActivity.MerchantName.add(attributes.getString("trading_name"))
                BaseActivity.MerchantImage.add(attributes.getString("image"))
                BaseActivity.MerchantDescription.add(attributes.getString("description"))
                BaseActivity.MerchantRating.add(attributes.getString("rating"))
                BaseActivity.MerchantPhoneNumber.add(attributes.getString("phone_number"))
                BaseActivity.MerchantLatitude.add(attributes.getString("lat"))
                BaseActivity.MerchantLongitude.add(attributes.getString("lng"))
                BaseActivity.MerchantDistance.add(attributes.getString("km"))
                BaseActivity.MerchantAddress.add(attributes.getString("address"))
                BaseActivity.MerchantDisable.add(attributes.getString("disable"))
            }
            serviceCallBack
                .onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)

        } catch (e: Exception) {

            serviceCallBack
                .onRequestComplete(mActivity.resources.getString(R.string.failed), serviceAPI)
        }

    }

    //whats new merchant service
    fun callWhatsNewWebservice(
        activity: Activity,
        serviceCallBack: ServiceCallBack, serviceAPI: Int
    ) {
        // Loads the what's-new merchants. It posts a WhatsNewRequestModel with the submenu sk
        // value and the coordinates in BaseActivity.mLatitude and mLongitude, then lets success4
        // rebuild the merchant lists. Unlike the other merchant requests, its error alert is shown
        // on mActivity.
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        val mWhatsNewRequestModel = WhatsNewRequestModel()
        mWhatsNewRequestModel.sk = BaseActivity.getSK("submenu")
        mWhatsNewRequestModel.lat = BaseActivity.mLatitude
        mWhatsNewRequestModel.lng = BaseActivity.mLongitude
        try {

            AppProgressBar.getInstance().showProgress(mActivity)
            var WhatsNewmerchantAPI = ApiClient.getApiClient().create(ApiInterface::class.java).callWhatsNewHoneAPI(
                "Bearer " + PrefManager.getPassaccessToken(),
                "application/json", mWhatsNewRequestModel
            )

            WhatsNewmerchantAPI.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<ResponseBody> {
                    var productCategoryResponseModel: String = ""
                    override fun onCompleted() {
                        var msg = ""
                        AppProgressBar.getInstance().cancelProgress()

                        if (productCategoryResponseModel != null && productCategoryResponseModel.length != 0) {
                            try {
                                val jsonObject = JSONObject(productCategoryResponseModel!!)
                                val getString = jsonObject.getString("error")
                                if (getString.length == 0) {
                                    success4(productCategoryResponseModel!!)
                                } else {
                                    try {
                                        val mainMsg = JSONObject(getString).getString("message")
                                        try {
                                            val jObject1 = JSONObject(mainMsg)
                                            val iterator1 = jObject1.keys()
                                            while (iterator1.hasNext()) {
                                                val key1 = iterator1.next()
                                                val value = jObject1.getString(key1)
                                                val jArray = JSONArray(value)
                                                for (j in 0 until jArray.length()) {
                                                    val am = jArray.getString(j)
                                                    if (msg.length == 0) {
                                                        msg = msg + am
                                                    } else {
                                                        msg = msg + "\n" + "\n" + am
                                                    }
                                                }
                                            }
                                        } catch (e: Exception) {
                                            msg = mainMsg
                                        }


                                    } catch (e: Exception) {

                                    }

                                    AppProgressBar.getInstance().cancelProgress()
                                    BaseActivity.failedAlert(mActivity, msg, productCategoryResponseModel!!)

                                }
                            } catch (e: Exception) {
                                success4(productCategoryResponseModel!!)
                            }

                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }

                    }

                    // Only an HttpException is reported, through onErrorResponse. Any other
                    // throwable is printed, and neither the user nor serviceCallBack is told.
                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        var resp = ""
                        try {
                            val e1 = e as HttpException
                            val body = e1.response().errorBody()
                            resp = body!!.string()
                            Utility.getInstance().onErrorResponse(mActivity, resp)
                        } catch (e1: Exception) {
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

    //Whats new merchant service
    protected fun success4(getString: String) {
        // Same steps as success3: clears the eleven merchant lists, refills them in server order,
        // and reports success or failed.
        try {
            BaseActivity.MerchantID.clear()
            BaseActivity.MerchantName.clear()
            BaseActivity.MerchantImage.clear()
            BaseActivity.MerchantDescription.clear()
            BaseActivity.MerchantRating.clear()
            BaseActivity.MerchantPhoneNumber.clear()
            BaseActivity.MerchantLatitude.clear()
            BaseActivity.MerchantLongitude.clear()
            BaseActivity.MerchantDistance.clear()
            BaseActivity.MerchantDisable.clear()
            BaseActivity.MerchantAddress.clear()
            val mainObject = JSONObject(getString).getString("data")
            val jsonArr = JSONArray(mainObject)
            for (i in 0 until jsonArr.length()) {
                val jsonObject = JSONObject(jsonArr.get(i).toString())
                BaseActivity.MerchantID.add(jsonObject.getString("id"))
                val attributes = jsonObject.getJSONObject("attributes")
                BaseActivity.MerchantName.add(attributes.getString("trading_name"))
                BaseActivity.MerchantImage.add(attributes.getString("image"))
                BaseActivity.MerchantDescription.add(attributes.getString("description"))
                BaseActivity.MerchantRating.add(attributes.getString("rating"))
                BaseActivity.MerchantPhoneNumber.add(attributes.getString("phone_number"))
                BaseActivity.MerchantLatitude.add(attributes.getString("lat"))
                BaseActivity.MerchantLongitude.add(attributes.getString("lng"))
                BaseActivity.MerchantDistance.add(attributes.getString("km"))
                BaseActivity.MerchantAddress.add(attributes.getString("address"))
                BaseActivity.MerchantDisable.add(attributes.getString("disable"))
            }
            serviceCallBack
                .onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)

        } catch (e: Exception) {

            serviceCallBack
                .onRequestComplete(mActivity.resources.getString(R.string.failed), serviceAPI)
        }

    }

    /**
     * Shows the message in a non-cancelable alert whose BACK button only closes the alert; the
     * activity stays open.
     */
    protected fun userfailed(getString: String) {
        val builder1 = AlertDialog.Builder(mActivity).setCancelable(false)
        builder1.setTitle(mActivity.resources.getString(R.string.uchatpay))
            .setMessage(getString)
            .setPositiveButton("BACK") { dialog, which -> dialog.dismiss() }.show()
    }

    /**
     * Stores the raw reply in BaseActivity.profileDetailsJSON before parsing, so it is kept even
     * when parsing fails. It then derives BaseActivity.accountQRCode from
     * data.attributes.qr_code_acc_no. Success reports R.string.success, and any parse error
     * reports R.string.failed through onError.
     */
    protected fun usersuccess(getString: String) {
        try {
            BaseActivity.profileDetailsJSON = getString

            val jsonObject = JSONObject(getUserResult!!)
            val mainObjectName = jsonObject.getString("data")
            val jsonObject1 = JSONObject(mainObjectName)
            val attributes = jsonObject1.getString("attributes")
            val jsonObject2 = JSONObject(attributes)

            val mainQRAccNo = jsonObject2.getString("qr_code_acc_no")
            // Everything after the first comma is kept. Example: "ab,123" gives "123". Without a
            // comma, indexOf gives -1, endIndex becomes 0, and the whole value is kept.
            val endIndex = mainQRAccNo.indexOf(",") + 1
            val newStr = mainQRAccNo.substring(endIndex)
            var qrAcctno = ""
            qrAcctno = newStr
            BaseActivity.accountQRCode = qrAcctno



            serviceCallBack
                .onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)
        } catch (ie: Exception) {
            ie.message
            serviceCallBack
                .onError(mActivity.resources.getString(R.string.failed), serviceAPI)
        }

    }

    /**
     * Updates only available_balance and the dialog text, from data.attributes.available_balance;
     * the other account globals are left alone. Errors, an uninitialised txtMsg included, are
     * swallowed after the balance field is set.
     */
    fun successBalanceRefresh(getString: String) {
        try {
            val mainObjectName = JSONObject(getString).getString("data")
            val jsonObject = JSONObject(mainObjectName)
            val attributes = jsonObject.getString("attributes")
            val jsonObject1 = JSONObject(attributes)
            available_balance = jsonObject1.getString("available_balance")
            txtMsg.text = "RM " + available_balance
        } catch (e: Exception) {
        }

    }

    /**
     * Balance text view of the open dialog, assigned in callShowBalanceMethod(String).
     */
    lateinit var txtMsg: TextView
    /**
     * Asks whether the user is Malaysian and stores the answer with setIsMalaysian on a fresh
     * PrefManager for the given activity. It uses only its argument, not mActivity, and calls no
     * server.
     */
    fun displayNationalityDialog(activity: Activity) {

        val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
        var alertDialog: androidx.appcompat.app.AlertDialog? = null

        builder.setMessage("Please select your nationality")

// Add the buttons
        builder.setPositiveButton("Malaysian") { _, _ ->
            PrefManager(activity).setIsMalaysian(true)
            // alertDialog is assigned before show(), so it is set by the time a button can be
            // pressed.
            alertDialog?.dismiss()
        }
        builder.setNegativeButton("Non-Malaysian") { _, _ ->
            PrefManager(activity).setIsMalaysian(false)
            alertDialog?.dismiss()
        }
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * Loads the country list from AppConfig.PRODUCTION_URL without an Authorization header. A
     * reply that passes checkResponse1 is handed raw to the caller through success1.
     */
    fun getCountries(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        try {
            val NearByDetailsAPI = ApiClient.getApiClient().create(ApiInterface::class.java).callCountriesAPI(
                AppConfig.PRODUCTION_URL + "/api/countries",
                "application/json"
            )

            NearByDetailsAPI.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<ResponseBody> {
                    var productListResponseModel: String? = ""
                    override fun onCompleted() {

                        if (productListResponseModel != null && productListResponseModel!!.length != 0) {

                            // The serviceAPI passed on is the one this call captured, while the
                            // callback used is whichever serviceCallBack field is current.
                            checkResponse1(productListResponseModel!!,serviceAPI)

                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    // A throwable that is not a retrofit2.HttpException, or a null error body, is
                    // only printed; neither the user nor serviceCallBack hears of it.
                    override fun onError(e: Throwable) {
                        var resp = ""
                        try {
                            val e1 = e as retrofit2.HttpException
                            val body = e1.response().errorBody()
                            resp = body!!.string()
                            // HTTP errors from the countries request are shown through
                            // onErrorResponse.
                            Utility.getInstance().onErrorResponse(mActivity, resp)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                    }

                    // An IOException while reading leaves the text empty, which onCompleted treats
                    // as no connection.
                    override fun onNext(productListResponseModel: ResponseBody) {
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

    /**
     * Applies checkResponse's envelope rules, but instead of parsing account data it hands a
     * successful or unparseable reply to success1 as raw text with the given request id.
     */
    fun checkResponse1(getString: String, serviceAPI: Int) {
        var msg = ""
        if (getString.length != 0) {
            try {
                val jsonObject = JSONObject(getString)
                val error = jsonObject.getString("error")
                if (error.length == 0) {
                    success1(getString, serviceAPI)
                } else {
                    try {
                        val mainMsg = JSONObject(error).getString("message")
                        try {
                            val jObject1 = JSONObject(mainMsg)
                            val iterator1 = jObject1.keys()
                            while (iterator1.hasNext()) {
                                val key1 = iterator1.next()
                                val value = jObject1.getString(key1)
                                val jArray = JSONArray(value)
                                for (j in 0 until jArray.length()) {
                                    val am = jArray.getString(j)
                                    if (msg.length == 0) {
                                        msg = msg + am
                                    } else {
                                        msg = msg + "\n" + "\n" + am
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            msg = mainMsg
                        }


                    } catch (e: Exception) {

                    }

                    if (mShowProgress) {
                        AppProgressBar.getInstance().cancelProgress()
                    }
                    Utility.getInstance().failedAlert(mActivity, msg, getString)

                }
            } catch (e: Exception) {
                success1(getString, serviceAPI)
                return
            }

        } else {
            nointernetConnection()
        }
    }

    /**
     * Passes the reply text through unchanged with the caller's request id.
     */
    protected fun success1(getString: String, serviceAPI: Int) {

        serviceCallBack
            .onRequestComplete(getString, serviceAPI)
    }

    /**
     * Posts the chosen nationality_id with the bearer token. A reply goes through checkResponse1
     * to the caller as raw text, while an HTTP error body goes through checkResponse, the
     * account-details path.
     */
    fun updateCountries(
        activity: Activity,
        serviceCallBack: ServiceCallBack,
        serviceAPI: Int,
        countryID: String
    ) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        try {
            val mCountryUpdateRequestModel = CountryUpdateRequestModel()
            mCountryUpdateRequestModel.nationality_id = countryID
            val callingupdateCountry = ApiClient.getApiClient().create(ApiInterface::class.java).callUpdateCountryApi(
                "Bearer " + PrefManager.getPassaccessToken(),
                "application/json", mCountryUpdateRequestModel
            )

            callingupdateCountry.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : rx.Observer<ResponseBody> {
                    var productListResponseModel: String? = ""
                    override fun onCompleted() {
                        if (productListResponseModel != null && productListResponseModel!!.length != 0) {

                            checkResponse1(productListResponseModel!!,serviceAPI)

                        } else {
                            Utility.getInstance().nointernetConnection(mActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        var resp = ""
                        try {
                            val e1 = e as retrofit2.HttpException
                            val body = e1.response().errorBody()
                            resp = body!!.string()
                            checkResponse(resp)
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    }

                    override fun onNext(productListResponseModel: ResponseBody) {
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

    /**
     * Ends the session on the server (/api/logout) and then logs out on the device whatever the
     * answer: the answer or error goes to serviceCallBack, then Utility.networkLogoutInitialize
     * clears the stored user and restarts the app.
     */
    fun callLogoutWebservice(context: Context, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        // Unlike the other request methods, this one does not set mActivity. The observer works
        // only with the context argument and the callback parameter.
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
        ApiClient.getApiClient().create(ApiInterface::class.java)
            .callLogoutAPI(AppConfig.PRODUCTION_URL + "/api/logout", "Bearer " + PrefManager.getPassaccessToken(), "application/json")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : rx.Observer<ResponseBody> {
                var logoutResponse = ""
                override fun onCompleted() {
                    // Local logout follows the callback on both completion and error, so the
                    // caller cannot stop it.
                    serviceCallBack.onRequestComplete(logoutResponse, serviceAPI)
                    Utility.getInstance().networkLogoutInitialize(context)
                }

                override fun onError(e: Throwable) {
                    // The error text is the throwable's toString, not a string resource.
                    serviceCallBack.onError(e.toString(), serviceAPI)
                    Utility.getInstance().networkLogoutInitialize(context)
                }

                override fun onNext(responseBody: ResponseBody) {
                    logoutResponse = responseBody.string()
                }
            })
    }
}
