/*
 * Sends the app's event-ticketing requests and hands each raw JSON reply back to the caller as
 * text. These cover the event list, zones, date options, UChat ID and discount-code checks, two
 * kinds of ticket purchase, slot lookup and confirmation, and event details. Every public call
 * method first stores the activity, callback and request id in the shared fields, attaches the
 * stored token as a Bearer header, runs the Retrofit observable on the IO scheduler and observes
 * it on the main thread. Each observer buffers the body in onNext; then onCompleted reads its
 * "error" field. An empty, missing or unparseable error goes to success1, which forwards the text
 * with serviceAPI, while a non-empty one becomes an alert or an onError callback. Because the
 * fields are shared, success1 always reports to the callback and id stored by the most recent
 * call, not necessarily the one that started the request.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.app.Activity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.EventDateOptionRequestModel
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.EventDetailsRequestModel
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.EventListRequestModel
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.InstababeConfrimRequestModel
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.InstababeDayOneRequestModel
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.PurchaseTicketsRequestModel
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.ValidateDiscountCodeRequestModel
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.model.ValidateUchatIdRequestModel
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

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * One instance can start many requests; each call overwrites serviceCallBack, serviceAPI and
 * mActivity, and every pending observer reads those fields only when its reply arrives.
 */
class EventDetailsModelView {

    /**
     * Request id chosen by the caller and echoed back with every success and onError callback, so
     * a single ServiceCallBack can tell replies apart; it stays 0 until the first call sets it.
     */
    private var serviceAPI: Int = 0
    /**
     * Set at the start of every call method; reading it before any call, for example through
     * success1, throws UninitializedPropertyAccessException because it is lateinit.
     */
    lateinit  var serviceCallBack: ServiceCallBack
    private var getResult: String? = null
    /**
     * Context for the progress dialog, string resources and alerts; it is replaced on every call
     * and read again when a reply or failure is handled, so alerts use whichever activity was
     * stored last.
     */
    lateinit var mActivity: Activity

    /**
     * Fetches the event list. Unlike the other calls it builds no request model and passes the
     * full endpoint address to the API method itself; HTTP errors go to Utility.onErrorResponse
     * rather than to the callback.
     */
    fun callEventListWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity

        // The callback and id must be stored before subscribing, because success1 reads them later
        // from these fields rather than from the parameters.
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        // Anything thrown while building or subscribing the request is caught at the end and only
        // printed, so neither an alert nor a callback follows such a failure.
        try {
            // The dialog opens before the request and is cancelled first thing in both onCompleted
            // and onError, so it covers the whole round trip on both outcomes.
            AppProgressBar.getInstance()!!.showProgress(mActivity)
            // The token saved in preferences is read at call time and sent as "Bearer <token>",
            // together with a JSON content type, as the two header arguments.
            val access_token = PrefManager.getPassaccessToken()

            // A service proxy is created for every request from the Retrofit instance that
            // ApiClient returns.
            val apis = ApiClient.getApiClient().create(ApiInterface::class.java)
            // The production base URL plus "/api/events" forms the address given to the call;
            // every later method passes only the headers and a body model.
            val observable = apis.callEventListAPI(AppConfig.PRODUCTION_URL + "/api/events","Bearer $access_token", "application/json")
            // Network work runs on the IO scheduler, and every observer method runs on the Android
            // main thread, which is required because they touch dialogs and alerts.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        // Buffer for this one subscription's body text. It starts empty, so a
                        // reply that never reaches onNext, or one whose body is empty, ends up in
                        // the no-connection branch of onCompleted.
                        var productCategoryResponseModel = ""

                        // Called only after a successful (2xx) reply has been emitted; the RxJava
                        // adapter reports non-2xx responses through onError instead.
                        override fun onCompleted() {
                            var message = ""
                            AppProgressBar.getInstance()!!.cancelProgress()

                            // Only the length decides here: an empty body shows the no-connection
                            // message and never reaches the callback.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                                try {
                                    // The body must be a JSON object with an "error" key. When the
                                    // key is missing or the text is not JSON, the JSONException
                                    // jumps to the outer catch, which treats the body as a
                                    // success. For example, {"data":[]} has no "error" and goes
                                    // straight to success1.
                                    val getMessage = JSONObject(productCategoryResponseModel).getString("error")
                                    // An empty "error" string, as in {"error":""}, is the explicit
                                    // success signal and forwards the full body unchanged.
                                    if (getMessage.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        // The error value is reparsed as an object holding
                                        // "message". If the error value is plain text such as
                                        // "Invalid token", or an object without "message", this
                                        // yields null, and the alert then shows an empty message
                                        // alongside the raw body.
                                        val errorMessage = try {
                                            JSONObject(getMessage).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        // The message is either plain text or a JSON object of message arrays
                                        if (errorMessage != null) {
                                            // Each key of the message object must map to an array,
                                            // and every entry is appended in the order keys()
                                            // returns. For example,
                                            // {"email":["Required"],"name":["Too short"]} yields
                                            // "Required\n\nToo short": the first entry goes in
                                            // bare, and each later one follows two newlines.
                                            try {
                                                val jsonObject = JSONObject(errorMessage)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    val size = jsonArray.length()
                                                    for (i in 0 until size) {
                                                        val get = jsonArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += get
                                                        } else {
                                                            message += "\n\n$get"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // Reached when the message is not an object, or when
                                                // any key's value is not an array. Whatever was
                                                // gathered so far is discarded, and the raw message
                                                // text is shown as it came.
                                                message = errorMessage
                                            }
                                        }

                                        AppProgressBar.getInstance()!!.cancelProgress()
                                        // Both the assembled message and the raw body go to the
                                        // alert. serviceCallBack is not told about this failure,
                                        // so the caller gets neither onRequestComplete nor onError
                                        // for it.
                                        BaseActivity.failedAlert(mActivity, message, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    // Any failure to read the top-level body, including a bare
                                    // JSON array or non-JSON text, counts as success and forwards
                                    // the raw text to the callback.
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                // Reached only for a completed reply with an empty body; real
                                // network failures arrive in onError.
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        // The progress dialog is cancelled before any alert is shown, whatever the
                        // kind of failure.
                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance()!!.cancelProgress()
                            try {
                                // Retrofit wraps non-2xx responses in HttpException. Its error
                                // body is passed to the shared Utility.onErrorResponse handler,
                                // and this list call does not notify serviceCallBack.
                                if (e is HttpException) {
                                    // If the response or its error body is null, the !! throws,
                                    // and the catch below shows the generic connection alert
                                    // instead.
                                    val errorBody =  e.response()!!.errorBody()!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, errorBody)
                                } else {
                                    // Any other failure, such as a timeout or no network, shows
                                    // the connection string resource, passed for both text
                                    // arguments.
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                // Also reached when reading the error body itself throws; the
                                // stack trace is printed after the alert.
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        // Receives the single emitted body. string() reads the whole body into
                        // memory and an OkHttp body can be consumed only once, so the text is kept
                        // in the field for onCompleted.
                        override fun onNext(_responseModel: ResponseBody) {

                            productCategoryResponseModel = _responseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The single success path shared by every request. It passes the raw JSON text and the stored
     * serviceAPI to the stored callback; both values are whatever the most recent call method set,
     * not necessarily the request that produced this reply.
     */
    protected fun success1(getString: String) {
        serviceCallBack.onRequestComplete(getString, serviceAPI)
    }

    /**
     * Fetches the zone list. Storage of the activity, callback and id, and all the error handling,
     * match the event list call, including Utility.onErrorResponse for HTTP errors.
     */
    fun callEventZoneListWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity

        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        // Zones are always requested for event "1"
        val requestModel = EventListRequestModel()
        requestModel.event_id = "1"

        try {
            // The dialog covers this request too, and both observer exits cancel it.
            AppProgressBar.getInstance()!!.showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()

            val apis = ApiClient.getApiClient().create(ApiInterface::class.java)

            // Only the headers and the model are passed here; the endpoint address is not built in
            // this class, unlike the event list call.
            val observable = apis.callEventZoneListAPI("Bearer $access_token", "application/json",requestModel)

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        // This buffer is per subscription, so two overlapping zone requests never
                        // mix their bodies, even though they share the callback fields.
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            var message = ""
                            AppProgressBar.getInstance()!!.cancelProgress()

                            // A body made only of spaces passes this length test, then fails JSON
                            // parsing, and is therefore forwarded to the callback as a success.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                                try {
                                    // Example: {"error":"{\"message\":\"Zone closed\"}"} gives a
                                    // non-empty getMessage and leads to the alert branch.
                                    val getMessage = JSONObject(productCategoryResponseModel).getString("error")
                                    if (getMessage.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        val errorMessage = try {
                                            // For that example this yields "Zone closed". The
                                            // object parse that follows then fails, so the plain
                                            // text is shown as the message.
                                            JSONObject(getMessage).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        // The message is either plain text or a JSON object of message arrays
                                        if (errorMessage != null) {
                                            try {
                                                // Example with one key holding three entries:
                                                // {"zone":["A","B","C"]} builds "A\n\nB\n\nC".
                                                val jsonObject = JSONObject(errorMessage)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    val size = jsonArray.length()
                                                    for (i in 0 until size) {
                                                        val get = jsonArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += get
                                                        } else {
                                                            message += "\n\n$get"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                message = errorMessage
                                            }
                                        }

                                        AppProgressBar.getInstance()!!.cancelProgress()
                                        // As for the event list, a refused zone request shows an
                                        // alert and is not reported to serviceCallBack.
                                        BaseActivity.failedAlert(mActivity, message, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    // Top-level parse failures count as success here too.
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                // Shown for an empty completed body, not for transport errors.
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance()!!.cancelProgress()
                            try {
                                // HTTP errors go to the shared onErrorResponse, as in the event
                                // list call; from the date-option call onward, apart from that
                                // one, they go to serviceCallBack.onError.
                                if (e is HttpException) {
                                    // A null response or error body makes the !! throw, which
                                    // lands in the connection alert below.
                                    val errorBody =  e.response()!!.errorBody()!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, errorBody)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(_responseModel: ResponseBody) {

                            // The body is read on the main thread, because observeOn places onNext
                            // there.
                            productCategoryResponseModel = _responseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches the date options for one zone of an event. Both ids go into the request model
     * unchanged as strings, with no checks here.
     */
    fun callEventDateOptionWebservice(activity: Activity, eventId:String, zoneId:String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity

        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val requestModel = EventDateOptionRequestModel()
        requestModel.event_id = eventId
        requestModel.zone_id = zoneId

        try {
            // Progress is shown because this request is driven by the screen and waits on the
            // reply.
            AppProgressBar.getInstance()!!.showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()

            val apis = ApiClient.getApiClient().create(ApiInterface::class.java)

            // The model travels as the request body together with the same two headers every call
            // uses.
            val observable = apis.callEventZoneDateOptionAPI("Bearer $access_token", "application/json",requestModel)

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        // Empty until onNext runs, so the no-connection branch also covers a
                        // stream that completes with nothing emitted.
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            var message = ""
                            AppProgressBar.getInstance()!!.cancelProgress()

                            // Example: {"error":"","data":[]} passes here and reaches success1
                            // with the full text.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                                try {
                                    // An "error" value holding a nested object is read back as its
                                    // JSON text, which is why it can be reparsed as an object on
                                    // the next step.
                                    val getMessage = JSONObject(productCategoryResponseModel).getString("error")
                                    if (getMessage.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        // If the error value is JSON but lacks "message",
                                        // getString throws here, errorMessage becomes null, and
                                        // the message stays empty.
                                        val errorMessage = try {
                                            JSONObject(getMessage).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        // The message is either plain text or a JSON object of message arrays
                                        if (errorMessage != null) {
                                            try {
                                                // Mixed example: for {"a":["x"],"b":"y"}, the value
                                                // "y" is not an array, so JSONArray throws after "x"
                                                // was gathered, and the catch below replaces the
                                                // message with the full raw text.
                                                val jsonObject = JSONObject(errorMessage)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    val size = jsonArray.length()
                                                    for (i in 0 until size) {
                                                        val get = jsonArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += get
                                                        } else {
                                                            message += "\n\n$get"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                message = errorMessage
                                            }
                                        }

                                        AppProgressBar.getInstance()!!.cancelProgress()
                                        // A non-empty error is shown to the user only;
                                        // serviceCallBack receives nothing for it.
                                        BaseActivity.failedAlert(mActivity, message, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance()!!.cancelProgress()
                            try {
                                // From this call on, the raw HTTP error body is handed to
                                // serviceCallBack.onError with the stored id, so the caller must
                                // parse it itself.
                                if (e is HttpException) {
                                    val errorBody =  e.response()!!.errorBody()!!.string()
                                    Utility.getInstance().onErrorResponse(mActivity, errorBody)
                                } else {
                                    // Non-HTTP failures still end in an alert and reach neither
                                    // callback method.
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(_responseModel: ResponseBody) {

                            // If onNext were called more than once, only the last body would be
                            // kept.
                            productCategoryResponseModel = _responseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Checks a UChat ID against an event without any progress dialog. Unlike the calls above, both
     * a non-empty error field and an HTTP error are reported through serviceCallBack.onError, so
     * the caller decides how to show them.
     */
    fun callValidateUchatIDWebservice(activity: Activity, eventId:String, uchatId: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity

        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        // The model carries the event id and the ID to check, both as given.
        val requestModel = ValidateUchatIdRequestModel()
        requestModel.event_id = eventId
        requestModel.uchat_id = uchatId

        try {
            // No showProgress here, and the observer never calls cancelProgress, so this check
            // runs with no dialog at all.
            val access_token = PrefManager.getPassaccessToken()

            val apis = ApiClient.getApiClient().create(ApiInterface::class.java)

            val observable = apis.callValidateUChatIDAPI("Bearer $access_token", "application/json",requestModel)

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        // Same per-subscription buffer as in the other calls; it is filled by
                        // onNext before onCompleted reads it.
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            var message = ""

                            // Even in this callback-driven method, an empty body shows the
                            // no-connection alert instead of calling onError, so the caller gets
                            // neither result.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                                try {
                                    val getMessage = JSONObject(productCategoryResponseModel).getString("error")
                                    // Example: {"error":""} reaches onRequestComplete with the
                                    // stored serviceAPI; any non-empty error goes to onError
                                    // instead.
                                    if (getMessage.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        val errorMessage = try {
                                            // Same two-level parse as elsewhere: the error value
                                            // must itself be an object whose "message" is read.
                                            JSONObject(getMessage).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        // The message is either plain text or a JSON object of message arrays
                                        if (errorMessage != null) {
                                            try {
                                                // Example: a message of {"id":["Not found"]} gives
                                                // "Not found" as the text passed to onError.
                                                val jsonObject = JSONObject(errorMessage)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    val size = jsonArray.length()
                                                    for (i in 0 until size) {
                                                        val get = jsonArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += get
                                                        } else {
                                                            message += "\n\n$get"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // The raw message replaces any partly built text
                                                // when it is not an object of arrays.
                                                message = errorMessage
                                            }
                                        }

                                        // The assembled message, which may be empty, goes to
                                        // onError with the same serviceAPI that success would have
                                        // used.
                                        serviceCallBack.onError(message, serviceAPI)
                                    }
                                } catch (e: Exception) {
                                    // A reply that is not a JSON object containing "error" is
                                    // still reported as success.
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            try {
                                // The raw HTTP error body goes to onError unparsed; it has not
                                // passed through the message assembly used for the "error" field.
                                if (e is HttpException) {
                                    val errorBody =  e.response()!!.errorBody()!!.string()
                                    serviceCallBack.onError(errorBody,serviceAPI)
                                } else {
                                    // A transport failure shows the connection alert, and the
                                    // callback hears nothing about it.
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(_responseModel: ResponseBody) {

                            productCategoryResponseModel = _responseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Checks a discount code against the adult and child fees. The fees are sent as the strings
     * given, with no parsing or range check here.
     */
    fun callValidateDiscountCodeWebservice(activity: Activity, discountCode:String, adult_fee:String, kid_fee:String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity

        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        // All three values go into the body model unchanged.
        val requestModel = ValidateDiscountCodeRequestModel()
        requestModel.discount_code = discountCode
        requestModel.adult_fee = adult_fee
        requestModel.kid_fee = kid_fee

        try {
            // Like the UChat ID check, this request shows no progress dialog and reports failures
            // through the callback.
            val access_token = PrefManager.getPassaccessToken()

            val apis = ApiClient.getApiClient().create(ApiInterface::class.java)

            val observable = apis.callValidateDiscountCodeAPI("Bearer $access_token", "application/json",requestModel)

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            var message = ""

                            // An empty body here also ends in the no-connection alert rather than
                            // in onError.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                                try {
                                    // Example: {"error":"{\"message\":\"Code expired\"}"} gives
                                    // the message "Code expired", since that text is not an object
                                    // and so is used as it is.
                                    val getMessage = JSONObject(productCategoryResponseModel).getString("error")
                                    if (getMessage.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        val errorMessage = try {
                                            JSONObject(getMessage).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        // The message is either plain text or a JSON object of message arrays
                                        if (errorMessage != null) {
                                            try {
                                                // With several keys, each holding arrays, all
                                                // entries of all keys are joined into one text
                                                // separated by blank lines.
                                                val jsonObject = JSONObject(errorMessage)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    val size = jsonArray.length()
                                                    for (i in 0 until size) {
                                                        val get = jsonArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += get
                                                        } else {
                                                            message += "\n\n$get"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                message = errorMessage
                                            }
                                        }

                                        // The callback's onError receives the readable message,
                                        // while the HTTP branch below receives a raw body; the
                                        // caller gets both kinds through the same method.
                                        serviceCallBack.onError(message, serviceAPI)
                                    }
                                } catch (e: Exception) {
                                    // Non-object or non-JSON replies are forwarded as a success,
                                    // exactly as in the other calls.
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            try {
                                if (e is HttpException) {
                                    val errorBody =  e.response()!!.errorBody()!!.string()
                                    // The raw error body goes to the callback with the stored id.
                                    serviceCallBack.onError(errorBody, serviceAPI)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(_responseModel: ResponseBody) {

                            productCategoryResponseModel = _responseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Buys adult and kid tickets for an event, zone and date. The counts, amount and code are
     * strings passed through unchanged, so the caller supplies the computed amount.
     */
    fun callPurchaseTicketWebservice(activity: Activity, eventId: String, uchat_id: String, event_zone_id:String, event_date_id:String, num_of_ticket:String, num_of_ticket_kid:String, amount:String, distcount_code:String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity

        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val requestModel = PurchaseTicketsRequestModel()

        requestModel.event_id = eventId
        // The uchat_id argument is sent as referral_id, while the model's own uchat_id field is
        // set to "".
        requestModel.referral_id = uchat_id
        requestModel.uchat_id = ""
        requestModel.event_zone_id = event_zone_id
        requestModel.event_date_id = event_date_id
        requestModel.num_of_adult_tickets = num_of_ticket
        requestModel.num_of_kid_tickets = num_of_ticket_kid
        requestModel.amount = amount
        requestModel.discount_code = distcount_code

        try {
            // The dialog covers the purchase round trip and is cancelled at both observer exits.
            AppProgressBar.getInstance()!!.showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()

            val apis = ApiClient.getApiClient().create(ApiInterface::class.java)

            // The purchase model is the only body; the headers match every other call.
            val observable = apis.callPurchaseTicketAPI("Bearer $access_token", "application/json",requestModel)

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        // The buffer starts empty, so a purchase reply with no body shows the
                        // no-connection alert and calls neither callback method.
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            var message = ""
                            AppProgressBar.getInstance()!!.cancelProgress()

                            // Both outcomes of the purchase are decided only after the stream
                            // completes, never in onNext.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                                try {
                                    // Example: {"error":""} sends the whole purchase reply to
                                    // onRequestComplete, while {"error":"{\"message\":\"Sold
                                    // out\"}"} shows an alert reading "Sold out".
                                    val getMessage = JSONObject(productCategoryResponseModel).getString("error")
                                    if (getMessage.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        val errorMessage = try {
                                            JSONObject(getMessage).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        // The message is either plain text or a JSON object of message arrays
                                        if (errorMessage != null) {
                                            try {
                                                // An object message is flattened in the order keys()
                                                // returns, with a blank line between entries.
                                                val jsonObject = JSONObject(errorMessage)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    val size = jsonArray.length()
                                                    for (i in 0 until size) {
                                                        val get = jsonArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += get
                                                        } else {
                                                            message += "\n\n$get"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // Falls back to the raw message text when flattening
                                                // fails part-way.
                                                message = errorMessage
                                            }
                                        }

                                        AppProgressBar.getInstance()!!.cancelProgress()
                                        // A purchase refused through the "error" field is shown in
                                        // an alert only; the caller gets no onError for it.
                                        BaseActivity.failedAlert(mActivity, message, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    // A purchase reply that cannot be read as an object with
                                    // "error" is passed on as a success.
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance()!!.cancelProgress()
                            try {
                                // HTTP errors are passed raw to serviceCallBack.onError after the
                                // dialog has been closed.
                                if (e is HttpException) {
                                    val errorBody =  e.response()!!.errorBody()!!.string()
                                    serviceCallBack.onError(errorBody, serviceAPI)
                                } else {
                                    // Transport failures show the connection alert and leave the
                                    // callback without a result.
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(_responseModel: ResponseBody) {

                            productCategoryResponseModel = _responseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fills the same purchase model in the same way as callPurchaseTicketWebservice, including the
     * referral_id mapping, and handles the reply identically; only the API method called differs.
     */
    fun callPurchaseTicketNonMalaysiaWebservice(activity: Activity, eventId: String, uchat_id: String, event_zone_id:String, event_date_id:String, num_of_ticket:String, num_of_ticket_kid:String, amount:String, distcount_code:String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity

        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val requestModel = PurchaseTicketsRequestModel()

        requestModel.event_id = eventId
        requestModel.referral_id = uchat_id
        requestModel.uchat_id = ""
        requestModel.event_zone_id = event_zone_id
        requestModel.event_date_id = event_date_id
        requestModel.num_of_adult_tickets = num_of_ticket
        requestModel.num_of_kid_tickets = num_of_ticket_kid
        requestModel.amount = amount
        requestModel.discount_code = distcount_code

        try {
            AppProgressBar.getInstance()!!.showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()

            val apis = ApiClient.getApiClient().create(ApiInterface::class.java)

            // callPurchaseTicketNonMalaysiaAPI is the only difference from the purchase call
            // above.
            val observable = apis.callPurchaseTicketNonMalaysiaAPI("Bearer $access_token", "application/json",requestModel)

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        // A separate buffer per subscription, as in every other call.
                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            var message = ""
                            AppProgressBar.getInstance()!!.cancelProgress()

                            // Empty bodies lead to the no-connection alert here as well.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                                try {
                                    // The same "error" rule decides between success1 and the
                                    // alert.
                                    val getMessage = JSONObject(productCategoryResponseModel).getString("error")
                                    if (getMessage.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        val errorMessage = try {
                                            JSONObject(getMessage).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        // The message is either plain text or a JSON object of message arrays
                                        if (errorMessage != null) {
                                            try {
                                                val jsonObject = JSONObject(errorMessage)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    val size = jsonArray.length()
                                                    for (i in 0 until size) {
                                                        val get = jsonArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += get
                                                        } else {
                                                            message += "\n\n$get"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                message = errorMessage
                                            }
                                        }

                                        // The alert shows the parsed message next to the raw body;
                                        // the callback is not told.
                                        AppProgressBar.getInstance()!!.cancelProgress()
                                        BaseActivity.failedAlert(mActivity, message, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance()!!.cancelProgress()
                            try {
                                // HTTP errors reach serviceCallBack.onError with the raw error
                                // body.
                                if (e is HttpException) {
                                    val errorBody =  e.response()!!.errorBody()!!.string()
                                    serviceCallBack.onError(errorBody, serviceAPI)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(_responseModel: ResponseBody) {

                            productCategoryResponseModel = _responseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches slots. The argument named eventId is stored in the model's date field, and nothing
     * else is sent in the body.
     */
    fun callInstaBabeSlotWebservice(activity: Activity, eventId:String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity

        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val requestModel = InstababeDayOneRequestModel()

        requestModel.date = eventId

        try {
            // A progress dialog is shown and is cancelled in both observer exits.
            AppProgressBar.getInstance()!!.showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()

            val apis = ApiClient.getApiClient().create(ApiInterface::class.java)

            // The request goes out with the same Bearer and JSON headers as every other call.
            val observable = apis.callInstaBabeSlotAPI("Bearer $access_token", "application/json",requestModel)

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            var message = ""
                            AppProgressBar.getInstance()!!.cancelProgress()

                            // An empty body ends in the no-connection alert instead of a callback.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                                try {
                                    // Example: {"error":""} forwards the slot reply to success1; a
                                    // non-empty error follows the alert path.
                                    val getMessage = JSONObject(productCategoryResponseModel).getString("error")
                                    if (getMessage.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        val errorMessage = try {
                                            JSONObject(getMessage).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        // The message is either plain text or a JSON object of message arrays
                                        if (errorMessage != null) {
                                            try {
                                                // The message object's arrays are joined with blank
                                                // lines between entries.
                                                val jsonObject = JSONObject(errorMessage)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    val size = jsonArray.length()
                                                    for (i in 0 until size) {
                                                        val get = jsonArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += get
                                                        } else {
                                                            message += "\n\n$get"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                message = errorMessage
                                            }
                                        }

                                        AppProgressBar.getInstance()!!.cancelProgress()
                                        // Slot errors from the "error" field are shown as an alert
                                        // only.
                                        BaseActivity.failedAlert(mActivity, message, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance()!!.cancelProgress()
                            try {
                                // HTTP error bodies go raw to the callback's onError.
                                if (e is HttpException) {
                                    val errorBody =  e.response()!!.errorBody()!!.string()
                                    serviceCallBack.onError(errorBody, serviceAPI)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(_responseModel: ResponseBody) {

                            productCategoryResponseModel = _responseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Confirms a slot. The argument named eventId is stored as the model's insta_babe_id, and the
     * reply is handled like the slot lookup.
     */
    fun callInstaBabeSlotConfirmWebservice(activity: Activity, eventId:String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity

        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val requestModel = InstababeConfrimRequestModel()

        requestModel.insta_babe_id = eventId

        try {
            // Progress is shown for the confirmation round trip.
            AppProgressBar.getInstance()!!.showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()

            val apis = ApiClient.getApiClient().create(ApiInterface::class.java)

            val observable = apis.callInstaBabeSlotConfirmAPI("Bearer $access_token", "application/json",requestModel)

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            var message = ""
                            AppProgressBar.getInstance()!!.cancelProgress()

                            // A confirmation that returns an empty body shows the no-connection
                            // alert, and neither callback method runs.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                                try {
                                    // Example: {"error":"{\"message\":{\"slot\":[\"Taken\"]}}"}:
                                    // the error value is reread as an object, its "message" object
                                    // is flattened, and the alert shows "Taken".
                                    val getMessage = JSONObject(productCategoryResponseModel).getString("error")
                                    if (getMessage.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        val errorMessage = try {
                                            JSONObject(getMessage).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        // The message is either plain text or a JSON object of message arrays
                                        if (errorMessage != null) {
                                            try {
                                                val jsonObject = JSONObject(errorMessage)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    val size = jsonArray.length()
                                                    for (i in 0 until size) {
                                                        val get = jsonArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += get
                                                        } else {
                                                            message += "\n\n$get"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                message = errorMessage
                                            }
                                        }

                                        AppProgressBar.getInstance()!!.cancelProgress()
                                        // Confirmation refusals are alerted to the user, not
                                        // passed to the callback.
                                        BaseActivity.failedAlert(mActivity, message, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance()!!.cancelProgress()
                            try {
                                // HTTP errors go to serviceCallBack.onError with the stored id.
                                if (e is HttpException) {
                                    val errorBody =  e.response()!!.errorBody()!!.string()
                                    serviceCallBack.onError(errorBody, serviceAPI)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(_responseModel: ResponseBody) {

                            productCategoryResponseModel = _responseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fetches one event's details by id. Error handling matches the purchase calls: an alert for a
     * non-empty "error" field, and onError for HTTP error bodies.
     */
    fun callEventDetailsWebservice(activity: Activity, eventId:String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity

        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        val requestModel = EventDetailsRequestModel()

        requestModel.event_id = eventId

        try {
            // The dialog stays up until the details reply completes or fails.
            AppProgressBar.getInstance()!!.showProgress(mActivity)
            val access_token = PrefManager.getPassaccessToken()

            val apis = ApiClient.getApiClient().create(ApiInterface::class.java)

            // The event id travels in the body model, not in the address.
            val observable = apis.callEventDetailsAPI("Bearer $access_token", "application/json",requestModel)

            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        var productCategoryResponseModel = ""

                        override fun onCompleted() {
                            var message = ""
                            AppProgressBar.getInstance()!!.cancelProgress()

                            // With an empty body the screen gets the no-connection alert and no
                            // details.
                            if (productCategoryResponseModel != null && productCategoryResponseModel!!.length != 0) {
                                try {
                                    // Example: {"error":"","event":{}} is forwarded whole to
                                    // onRequestComplete with the stored serviceAPI.
                                    val getMessage = JSONObject(productCategoryResponseModel).getString("error")
                                    if (getMessage.length == 0) {
                                        success1(productCategoryResponseModel)
                                    } else {
                                        val errorMessage = try {
                                            JSONObject(getMessage).getString("message")
                                        } catch (e: Exception) {
                                            null
                                        }

                                        // The message is either plain text or a JSON object of message arrays
                                        if (errorMessage != null) {
                                            try {
                                                // A message of {"date":["Past event"]} would be
                                                // shown as "Past event".
                                                val jsonObject = JSONObject(errorMessage)
                                                val keys = jsonObject.keys()
                                                while (keys.hasNext()) {
                                                    val key = keys.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    val size = jsonArray.length()
                                                    for (i in 0 until size) {
                                                        val get = jsonArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += get
                                                        } else {
                                                            message += "\n\n$get"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                message = errorMessage
                                            }
                                        }

                                        AppProgressBar.getInstance()!!.cancelProgress()
                                        // A non-empty error stops here with an alert;
                                        // onRequestComplete is not called.
                                        BaseActivity.failedAlert(mActivity, message, productCategoryResponseModel)
                                    }
                                } catch (e: Exception) {
                                    // Replies that are not objects with an "error" key are still
                                    // delivered as details.
                                    success1(productCategoryResponseModel)
                                }

                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance()!!.cancelProgress()
                            try {
                                if (e is HttpException) {
                                    // The HTTP error body is passed raw to onError after the
                                    // dialog has closed.
                                    val errorBody =  e.response()!!.errorBody()!!.string()
                                    serviceCallBack.onError(errorBody, serviceAPI)
                                } else {
                                    // Non-HTTP failures show the connection alert only.
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(_responseModel: ResponseBody) {

                            productCategoryResponseModel = _responseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
