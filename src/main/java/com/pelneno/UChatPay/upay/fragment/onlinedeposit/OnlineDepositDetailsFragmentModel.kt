package com.pelneno.UChatPay.upay.fragment.onlinedeposit

import android.app.Activity
import android.content.Intent

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.model.DepositAmountRequestModel
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.model.DepositSaveBankRequestModel
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.old.payment.deposit.UpayDeposit
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.adapter.rxjava.HttpException
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Server calls of the top-up screens: the user's saved banks, the full bank list, saving a bank,
 * creating the top-up (then the payment gateway page in UpayDeposit), the profile refresh after a
 * first top-up, and the device's public IP for the gateway. Each call keeps the activity, callback
 * and request code of the latest call, so the results go to whoever called last.
 */
open class OnlineDepositDetailsFragmentModel {

    lateinit var mActivity: Activity
    lateinit var serviceCallBack: ServiceCallBack
    var serviceAPI: Int = 0

    /**
     * The user's saved banks. The raw body (each "data" entry holds a "bank" with id, name, image, code) goes to
     * onRequestComplete.
     */
    open fun callGetUserListAPI(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        keep(activity, serviceCallBack, serviceAPI)
        call(api().callGetUserbankDetailsAPI(AppConfig.PRODUCTION_URL + "/api/bank/list", token(), "application/json")) {
            serviceCallBack.onRequestComplete(it, serviceAPI)
        }
    }

    /**
     * All banks, into BaseActivity.BankID/BankName/BankImage/BankCode (index-aligned); then the
     * success string goes to onRequestComplete.
     */
    fun callBankDetailsAPI(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        keep(activity, serviceCallBack, serviceAPI)
        call(api().callInterbankDetailsAPI(AppConfig.PRODUCTION_URL + "/api/bank/all", token(), "application/json")) {
            val bankID = ArrayList<String>()
            val bankName = ArrayList<String>()
            val bankImage = ArrayList<String>()
            val bankCode = ArrayList<String>()
            val banks = JSONArray(JSONObject(it).getString("data"))
            for (i in 0 until banks.length()) {
                val bank = banks.getJSONObject(i)
                bankID.add(bank.getString("id"))
                bankName.add(bank.getString("name"))
                bankImage.add(bank.getString("image"))
                bankCode.add(bank.optString("code"))
            }
            BaseActivity.BankID = bankID
            BaseActivity.BankName = bankName
            BaseActivity.BankImage = bankImage
            BaseActivity.BankCode = bankCode
            serviceCallBack.onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)
        }
    }

    /**
     * Adds bankId to the user's saved banks; the success string goes to onRequestComplete.
     */
    fun callSaveBankDetailsAPI(activity: Activity, bankId: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        keep(activity, serviceCallBack, serviceAPI)
        val model = DepositSaveBankRequestModel()
        model.sk = BaseActivity.getSK("bank")
        model.bank_id = bankId
        call(api().callAddbankDetailsAPI(token(), "application/json", model)) {
            serviceCallBack.onRequestComplete(mActivity.resources.getString(R.string.success), serviceAPI)
        }
    }

    /**
     * Creates the top-up from the BaseActivity.upay* fields set by the screen. The server's
     * transaction id, amount and reference replace the entered ones and the payment gateway page
     * (UpayDeposit) opens with them.
     */
    fun callDepositBankAmountAPI(activity: Activity, bankId: String, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        keep(activity, serviceCallBack, serviceAPI)
        val model = DepositAmountRequestModel()
        model.sk = BaseActivity.getSK("deposit")
        model.dti = "2"
        model.da = BaseActivity.upayAmount.replace(",", "")
        model.dan = BaseActivity.upayAccountNumber
        model.dr = BaseActivity.upayReference
        model.dbid = bankId
        call(api().callDepositDetailsAPI(token(), "application/json", model)) {
            val data = JSONObject(JSONObject(it).getString("data"))
            BaseActivity.upayOrderID = data.getString("transaction_id")
            BaseActivity.upayAmount = data.getString("amount")
            BaseActivity.upayReference = data.getString("reference")
            val intent = Intent(mActivity, UpayDeposit::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            mActivity.startActivity(intent)
        }
    }

    /**
     * After the first top-up the profile is fetched again and kept in BaseActivity.profileDetailsJSON.
     */
    fun callDepositDoneAPI(activity: Activity) {
        mActivity = activity
        Thread {
            val client = RestClient(BaseActivity.getMainURL() + "/api/user")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("user"))
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val result = client.getResponse()
            if (result != null && result.isNotEmpty()) {
                BaseActivity.profileDetailsJSON = result
            }
        }.start()
    }

    /**
     * The device's public IP as plain text goes to onRequestComplete; any failure sends "Error".
     */
    fun callGetPublicAPI(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        keep(activity, serviceCallBack, serviceAPI)
        api().callPublicIPAPI(AppConfig.serverURL("https://api.ipify.org/"), "text/plain")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                var body = ""
                override fun onCompleted() {
                    serviceCallBack.onRequestComplete(if (body.isEmpty()) "Error" else body, serviceAPI)
                }

                override fun onError(e: Throwable) {
                    serviceCallBack.onRequestComplete("Error", serviceAPI)
                }

                override fun onNext(responseBody: ResponseBody) {
                    body = responseBody.string()
                }
            })
    }

    protected fun keep(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
        mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI
    }

    protected fun api(): ApiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)

    protected fun token(): String = "Bearer " + PrefManager.getPassaccessToken()

    /**
     * Runs the request with the progress bar up. A body whose "error" is empty (or that has none)
     * goes to onSuccess; an error message (plain or per-field arrays) is shown in an alert and
     * onError is sent; an empty body means no connection.
     */
    protected fun call(request: Observable<ResponseBody>, onSuccess: (String) -> Unit) {
        AppProgressBar.getInstance().showProgress(mActivity)
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                var body = ""
                override fun onCompleted() {
                    AppProgressBar.getInstance().cancelProgress()
                    checkResponse(body, onSuccess)
                }

                override fun onError(e: Throwable) {
                    AppProgressBar.getInstance().cancelProgress()
                    var errorBody = ""
                    try {
                        errorBody = (e as HttpException).response()?.errorBody()?.string() ?: ""
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    // An error body without "error" is still a failure: it is reported, not passed on.
                    checkResponse(errorBody) { body ->
                        val text = try { JSONObject(body).optString("message") } catch (ex: Exception) { "" }
                        val message = if (text.isEmpty()) mActivity.resources.getString(R.string.failed) else text
                        BaseActivity.failedAlert(mActivity, message, body)
                        serviceCallBack.onError(message, serviceAPI)
                    }
                }

                override fun onNext(responseBody: ResponseBody) {
                    body = responseBody.string()
                }
            })
    }

    private fun checkResponse(body: String, onSuccess: (String) -> Unit) {
        if (body.isEmpty()) {
            Utility.getInstance().nointernetConnection(mActivity)
            serviceCallBack.onError(mActivity.resources.getString(R.string.failed), serviceAPI)
            return
        }
        val error = try {
            JSONObject(body).optString("error")
        } catch (e: Exception) {
            ""
        }
        if (error.isEmpty()) {
            try {
                onSuccess(body)
            } catch (e: Exception) {
                e.printStackTrace()
                BaseActivity.failedAlert(mActivity, "Something wrong, please report to UPay support team.", "")
            }
            return
        }
        var message = ""
        try {
            message = JSONObject(error).getString("message")
            val fields = JSONObject(message)
            var allError = ""
            val keys = fields.keys()
            while (keys.hasNext()) {
                val messages = JSONArray(fields.getString(keys.next()))
                for (i in 0 until messages.length()) {
                    allError += (if (allError.isEmpty()) "" else "\n\n") + messages.getString(i)
                }
            }
            message = allError
        } catch (e: Exception) {
        }
        BaseActivity.failedAlert(mActivity, message, body)
        serviceCallBack.onError(message, serviceAPI)
    }
}
