/*
 * Loads two lists from the server for an in-app services screen and publishes the parsed results
 * through LiveData: service categories with their items, and the online merchants of one chosen
 * category item. Both requests follow the same path. A progress indicator is shown, the stored
 * access token is sent as a Bearer header, and the work runs on an IO thread while the observer
 * runs on the main thread. The observer keeps the body from onNext and decides in onCompleted: an
 * empty body shows the no-internet notice, a non-empty "error" field shows an alert, and anything
 * else is parsed and published. The activity passed to either call is kept for the callbacks'
 * dialogs, and onCleared cancels the pending subscriptions.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.fragment.online_shopping.model.OnlineShoppingModel
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategegoryOnlineMerchantsModel
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategoriesItemModel
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategoryModel
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.adapter.rxjava.HttpException
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MoreInAppCategoriesViewModel : ViewModel() {
    /**
     * Set only on the main thread by success1, and only when at least one category was parsed, so
     * an empty or malformed response leaves the previous value in place.
     */
    val _apiResponseLiveData = MutableLiveData<ArrayList<MoreInAppCategoryModel>>()
    val apiResponseLiveData: LiveData<ArrayList<MoreInAppCategoryModel>>
        get() = _apiResponseLiveData


    /**
     * Reading this before either call method has run throws UninitializedPropertyAccessException.
     * Each call overwrites it, so callbacks of an earlier request still in flight show their
     * dialogs on the activity passed most recently.
     */
    lateinit var mActivity: Activity
    private var getResult: String? = null
    private var serviceAPI: Int = 0
    /**
     * Held so onCleared can cancel it; starting another categories request replaces the reference
     * without unsubscribing the earlier one.
     */
    private var categoriesSubscription: Subscription? = null
    private var merchantsSubscription: Subscription? = null

    /**
     * Fetches the category list; on success, success1 parses the body and apiResponseLiveData is
     * set; on failure, a dialog is shown on the given activity.
     */
    fun callCharityServiceListWebservice(activity: Activity, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceAPI = serviceAPI
        try {


            // The progress indicator is cancelled in onCompleted or onError; an exception thrown
            // after this point but before subscribe is only logged by the outer catch.
            AppProgressBar.getInstance().showProgress(mActivity)
            val passaccessToken: String? = PrefManager.getPassaccessToken()
            val call = ApiClient.getApiClient().create(ApiInterface::class.java)
                .callMoreInAppCategoriesAPI("api/get-services", "Bearer $passaccessToken","application/json" )
            // Callbacks must run on the main thread because they set LiveData.value and show
            // dialogs.
            categoriesSubscription = call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Holds the body text between onNext and onCompleted; it starts empty, so a
                    // stream that completes without emitting anything shows the no-internet
                    // notice.
                    var checkMerchanrCodeResponseModel = ""
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        // An empty body is treated as a connectivity failure, not as an empty
                        // list.
                        if (checkMerchanrCodeResponseModel == null || checkMerchanrCodeResponseModel.isEmpty()) {
                            Utility.getInstance().nointernetConnection(mActivity)
                            return
                        }
                        try {
                            // getString throws when the body is not a JSON object or has no
                            // "error" key, and the catch below then parses the body as a success
                            // anyway. Inside apply, this is the error string.
                            JSONObject(checkMerchanrCodeResponseModel).getString("error")
                                .apply {
                                    // An empty "error" value marks a successful response.
                                    if (isEmpty()) {
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {
                                        var _responsemsg = ""
                                        // An unreadable error message leaves the alert text empty
                                        run parseMessage@{
                                            val no_accounts: String
                                            no_accounts = try {
                                                // The error value itself must be the text of a JSON
                                                // object holding "message"; this is the error
                                                // string, not the whole body.
                                                JSONObject(this).getString("message")
                                            } catch (e: Exception) {
                                                return@parseMessage
                                            }
                                            try {
                                                // The message is expected to map field names to
                                                // arrays of strings. For example,
                                                // {"phone":["Taken"],"pin":["Too short","Digits
                                                // only"]} yields "Taken\n\nToo short\n\nDigits
                                                // only", in the order keys() returns.
                                                val jsonObject = JSONObject(no_accounts)
                                                val iterator = jsonObject.keys()
                                                while (iterator.hasNext()) {
                                                    val key = iterator.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    for (i in 0 until jsonArray.length()) {
                                                        var message1: String =
                                                            jsonArray.getString(i).toString()
                                                        if (_responsemsg.isEmpty()) {
                                                            _responsemsg += message1
                                                        } else {
                                                            _responsemsg += "\n\n$message1"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // If the message is not an object of arrays (for
                                                // example, the plain text "Invalid token"), the raw
                                                // message replaces whatever was joined so far.
                                                _responsemsg = no_accounts
                                            }
                                        }


                                        val messageToDisplay = _responsemsg

                                        AppProgressBar.getInstance().cancelProgress()
                                        // The alert gets both the display text and the full raw
                                        // body.
                                        BaseActivity.failedAlert(
                                            mActivity,
                                            messageToDisplay,
                                            checkMerchanrCodeResponseModel
                                        )
                                    }
                                }
                        } catch (key: Exception) {
                            // This is reached when the body is not a JSON object or lacks "error".
                            // success1 catches its own exceptions, so an unparseable body ends
                            // with only a stack trace and nothing published.
                            success1(checkMerchanrCodeResponseModel)
                        }
                    }


                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // A non-2xx HTTP status arrives as HttpException, and its error body
                            // goes to onErrorResponse. Any other throwable, such as a timeout or
                            // no network, shows the connection string, passed as both arguments.
                            if (e is HttpException) {
                                val responseBody: ResponseBody? =
                                    (e as HttpException).response()!!.errorBody()

                                val getError: String = responseBody!!.string()
                                // Show msg from error response body
                                Utility.getInstance().onErrorResponse(mActivity, getError)

                            } else {
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.getResources()
                                        .getString(R.string.plz_check_internet_connection),
                                    mActivity.getResources()
                                        .getString(R.string.plz_check_internet_connection)
                                )
                            }
                        } catch (e: java.lang.Exception) {
                            Utility.getInstance().failedAlert(
                                mActivity,
                                mActivity.getResources()
                                    .getString(R.string.plz_check_internet_connection),
                                mActivity.getResources()
                                    .getString(R.string.plz_check_internet_connection)
                            )
                            e.printStackTrace()
                        }
                    }

                    // string() reads and closes the body, so it can be consumed only once; if
                    // several items were emitted, the last one wins.
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        this.checkMerchanrCodeResponseModel =
                            productCategoryResponseModel.string()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Expects
     * {"data":[{"name":...,"data":[{"id","name","image","status","clickable","prefix","apihit"}]}]}.
     * Any missing key or non-numeric status, clickable or apihit aborts the whole parse, so
     * nothing is published and the stack trace is printed.
     */
    protected fun success1(getString:String ){

        try {


            val models: ArrayList<MoreInAppCategoryModel> =
                ArrayList()

            val jObj = JSONObject(getString)
            var data= jObj.getJSONArray("data")

            for (i in 0 until data.length()) {
                val mainObj= data.getJSONObject(i)
                val model= MoreInAppCategoryModel()
                val categoryShops: ArrayList<MoreInAppCategoriesItemModel> =
                    ArrayList()

                var name= mainObj.getString("name")
                model.category_name=name


                categoryShops.clear()
                var dd= mainObj.getJSONArray("data")
                for (j in 0 until dd.length()) {
                    var obn= dd.getJSONObject(j)
                    // This item model shadows the category model. After the inner loop ends, model
                    // at the services_data assignment refers to the category again.
                    val model = MoreInAppCategoriesItemModel()
                    var id= obn.getString("id")
                    model.id=id

                    var shop_name= obn.getString("name")
                    model.name=shop_name

                    var img= obn.getString("image")
                    model.image=img

                    var status= obn.getInt("status")
                    model.status=status

                    var clickable= obn.getInt("clickable")
                    model.clickable=clickable

                    var prefix= obn.getString("prefix")
                    model.prefix=prefix

                    var onlyAlphabet= obn.getInt("apihit")
                    model.apihit=onlyAlphabet

                    categoryShops.add(model)


                }
                model.services_data=categoryShops

                models.add(model)

            }

            // An empty outer data array publishes nothing, unlike generateData, which publishes an
            // empty merchant list.
            if (models.size > 0) {
                _apiResponseLiveData.value=models
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }




    }




    /**
     * Set by generateData with the chosen item's name and its merchants.
     */
    val _apiResponseOnlineMerchantLiveData = MutableLiveData<MoreInAppCategegoryOnlineMerchantsModel>()
    val apiResponseOnlineMerchantLiveData: LiveData<MoreInAppCategegoryOnlineMerchantsModel>
        get() = _apiResponseOnlineMerchantLiveData


    /**
     * Same request flow as the category call, but the item's id is the category query value, and
     * on success generateData receives the body together with merchantModel.
     */
    fun callShoppingListWebservice(activity: Activity, serviceAPI: Int, merchantModel: MoreInAppCategoriesItemModel) {
        this.mActivity = activity
        this.serviceAPI = serviceAPI
        try {


            AppProgressBar.getInstance().showProgress(mActivity)
            val passaccessToken: String? = PrefManager.getPassaccessToken()
            val call = ApiClient.getApiClient().create(ApiInterface::class.java)
                .callShoppingListAPI("/api/online-merchants?category=${merchantModel.id}", "Bearer $passaccessToken","application/json" )
            merchantsSubscription = call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Buffers the body for onCompleted, exactly as in the category request.
                    var checkMerchanrCodeResponseModel = ""
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (checkMerchanrCodeResponseModel == null || checkMerchanrCodeResponseModel.isEmpty()) {
                            Utility.getInstance().nointernetConnection(mActivity)
                            return
                        }
                        try {
                            JSONObject(checkMerchanrCodeResponseModel).getString("error")
                                .apply {
                                    if (isEmpty()) {

                                        generateData(checkMerchanrCodeResponseModel, merchantModel)
                                    } else {
                                        var _responsemsg = ""
                                        // An unreadable error message leaves the alert text empty
                                        run parseMessage@{
                                            val no_accounts: String
                                            no_accounts = try {
                                                // As in the category flow, the "error" string itself
                                                // is parsed and its "message" read.
                                                JSONObject(this).getString("message")
                                            } catch (e: Exception) {
                                                return@parseMessage
                                            }
                                            try {
                                                // Joins field messages with blank lines, as in the
                                                // category flow; the raw message is used when it is
                                                // not an object of arrays.
                                                val jsonObject = JSONObject(no_accounts)
                                                val iterator = jsonObject.keys()
                                                while (iterator.hasNext()) {
                                                    val key = iterator.next()
                                                    val value = jsonObject.getString(key)
                                                    val jsonArray = JSONArray(value)
                                                    for (i in 0 until jsonArray.length()) {
                                                        var message1: String =
                                                            jsonArray.getString(i).toString()
                                                        if (_responsemsg.isEmpty()) {
                                                            _responsemsg += message1
                                                        } else {
                                                            _responsemsg += "\n\n$message1"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                _responsemsg = no_accounts
                                            }
                                        }


                                        val messageToDisplay = _responsemsg

                                        AppProgressBar.getInstance().cancelProgress()
                                        BaseActivity.failedAlert(
                                            mActivity,
                                            messageToDisplay,
                                            checkMerchanrCodeResponseModel
                                        )
                                    }
                                }
                        } catch (key: Exception) {
                            // If generateData throws inside the success branch above, this runs it
                            // a second time on the same body. An exception from this call is
                            // logged and nothing is published.
                            try {
                                generateData(checkMerchanrCodeResponseModel, merchantModel)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }


                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        try {
                            // HTTP error bodies go to onErrorResponse; other failures show the
                            // connection string.
                            if (e is HttpException) {
                                val responseBody: ResponseBody? =
                                    (e as HttpException).response()!!.errorBody()

                                val getError: String = responseBody!!.string()
                                // Show msg from error response body
                                Utility.getInstance().onErrorResponse(mActivity, getError)

                            } else {
                                Utility.getInstance().failedAlert(
                                    mActivity,
                                    mActivity.getResources()
                                        .getString(R.string.plz_check_internet_connection),
                                    mActivity.getResources()
                                        .getString(R.string.plz_check_internet_connection)
                                )
                            }
                        } catch (e: java.lang.Exception) {
                            Utility.getInstance().failedAlert(
                                mActivity,
                                mActivity.getResources()
                                    .getString(R.string.plz_check_internet_connection),
                                mActivity.getResources()
                                    .getString(R.string.plz_check_internet_connection)
                            )
                            e.printStackTrace()
                        }
                    }

                    // The body is read once here and kept for onCompleted.
                    override fun onNext(productCategoryResponseModel: ResponseBody) {
                        this.checkMerchanrCodeResponseModel =
                            productCategoryResponseModel.string()
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Expects
     * {"data":[{"id":...,"attributes":{"trading_name","description","image","website_url"}}]} and
     * catches nothing, so a missing key propagates to onCompleted's handlers. A data array with
     * two entries yields two OnlineShoppingModel items, published under merchantModel.name.
     */
    private fun generateData(response: String?, merchantModel: MoreInAppCategoriesItemModel) {
       var jsonObj= JSONObject(response)
        var data= jsonObj.getJSONArray("data")

        var models: ArrayList<OnlineShoppingModel> = ArrayList()
        for (i in 0 until data.length()) {
            // Every entry must have an "attributes" object; "id" is read from the entry itself,
            // not from attributes.
            var attrib= data.getJSONObject(i).getJSONObject("attributes")

            val model= OnlineShoppingModel()

            val id= data.getJSONObject(i).getString("id")
            model.id=id
            val shopName= attrib.getString("trading_name")
            model.name=shopName
            val desc= attrib.getString("description")
            model.desc=desc
            val img= attrib.getString("image")
            model.img=img
            val website= attrib.getString("website_url")
            model.url=website


            models.add(model)
        }

        // Pairs the category item's display name with its merchant list.
        var comModel= MoreInAppCategegoryOnlineMerchantsModel(merchantModel.name,models)

        // Published even when the list is empty, so observers still receive a result for a
        // category with no merchants.
        _apiResponseOnlineMerchantLiveData.value=comModel

    }

    /**
     * Unsubscribing stops later callbacks from showing dialogs or setting LiveData after the
     * ViewModel is cleared. Only the most recent subscription of each kind is held, so only those
     * two are cancelled.
     */
    override fun onCleared() {
        categoriesSubscription?.unsubscribe()
        merchantsSubscription?.unsubscribe()
        super.onCleared()
    }


}
