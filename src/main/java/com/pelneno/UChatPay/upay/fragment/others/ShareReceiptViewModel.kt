/*
 * Fetches a receipt link for an id from the share-receipt endpoint, downloads the linked PDF into
 * a temp folder on external storage, and hands the saved file to the caller's ServiceCallBack.
 * callGetShareReceiptWebservice stores the activity, callback and serviceAPI code in fields, which
 * success1 and the download coroutine read later, so it must run before downloadReceiptFile is
 * called on its own. The Rx observer buffers the body in onNext, then onCompleted branches on the
 * JSON "error" field. Transport and HTTP failures go to onError.
 */
package com.pelneno.UChatPay.upay.fragment.others

import android.app.Activity
import android.os.Environment
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.pelneno.UChatPay.upay.utility.customview.CustomToast
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.adapter.rxjava.HttpException
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ShareReceiptViewModel {
    lateinit var mActivity: Activity
    private var getResult: String? = null
    lateinit var serviceCallBack: ServiceCallBack
    /**
     * Passed back unchanged in onRequestComplete so the caller can tell which request produced the
     * file.
     */
    internal var serviceAPI: Int = 0

    fun callGetShareReceiptWebservice(activity: Activity, serviceCallBack: ServiceCallBack, id: String, serviceAPI: Int) {
        this.mActivity = activity
        this.serviceCallBack = serviceCallBack
        this.serviceAPI = serviceAPI

        try {
            // Cancelled again in onCompleted or onError once the request settles.
            AppProgressBar.getInstance().showProgress(mActivity)

            val accessToken = PrefManager.getPassaccessToken()

            val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)

            // The id is appended directly to the base URL, and the stored access token goes in a
            // Bearer header. Work runs on the io scheduler, and results arrive on the main thread
            // so alerts and dialogs can touch the UI.
            apiInterface.callGetShareReceiptAPI(ServiceCallBack.API_SHARE_RECEIPT_URL + id, "Bearer $accessToken", "application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        // Stays empty if onNext never delivers a body, which onCompleted treats as
                        // a connection problem.
                        internal var checkMerchanrCodeResponseModel = ""

                        override fun onCompleted() {
                            var message = ""
                            AppProgressBar.getInstance().cancelProgress()
                            if (checkMerchanrCodeResponseModel.length != 0) {
                                try {
                                    val checkStatusJSONObject = JSONObject(checkMerchanrCodeResponseModel)
                                    // getString throws if the key is missing, so a body such as
                                    // {"data":{...}} with no "error" field lands in the outer
                                    // catch, which still tries success1.
                                    val errorMessage = checkStatusJSONObject.getString("error")
                                    if (errorMessage.length == 0) {
                                        success1(checkMerchanrCodeResponseModel)
                                    } else {

                                        try {
                                            // The error value may be a JSON object holding
                                            // "message". If it is not, the catch below shows the
                                            // raw error string instead.
                                            val errorJSONObject = JSONObject(errorMessage)
                                            val errorMessage = errorJSONObject.getString("message")
                                            try {
                                                // Handles a message that is a map of field names to
                                                // string arrays. For example, {"amount":["Too
                                                // low"],"id":["Missing"]} becomes "Too
                                                // low\n\nMissing", joined in the order keys()
                                                // returns them.
                                                val obj = JSONObject(errorMessage)
                                                for (key in obj.keys()) {
                                                    val item = obj.getString(key)
                                                    val subArray = JSONArray(item)
                                                    val length = subArray.length()
                                                    for (i in 0 until length) {
                                                        val subItem = subArray.getString(i)
                                                        if (message.length == 0) {
                                                            message += subItem
                                                        } else {
                                                            message += "\n\n$subItem"
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                // the message is plain text rather than a map of field errors
                                                message = errorMessage
                                            }



                                        } catch (e: Exception) {
                                            message = errorMessage
                                        }

                                        AppProgressBar.getInstance().cancelProgress()
                                        // Gets both the readable message and the whole raw body.
                                        BaseActivity.failedAlert(mActivity, message, checkMerchanrCodeResponseModel)

                                    }
                                } catch (e: Exception) {
                                    try {
                                        // success1 throws if "data" or "status" is absent. That
                                        // exception is only logged, so the user sees nothing.
                                        success1(checkMerchanrCodeResponseModel)
                                    } catch (e1: Exception) {
                                        e1.printStackTrace()
                                    }
                                }
                            } else {
                                Utility.getInstance().nointernetConnection(mActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            AppProgressBar.getInstance().cancelProgress()
                            try {

                                val responseMessage: String?
                                if (e is HttpException) {
                                    val exception = e
                                    val errorBody = exception.response().errorBody()
                                    // A null error body throws here. The catch below then shows
                                    // the generic connection alert instead.
                                    val json = errorBody!!.string()
                                    responseMessage = json
                                    Utility.getInstance().onErrorResponse(mActivity, responseMessage)
                                } else {
                                    Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                }
                            } catch (e1: Exception) {
                                Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
                                e1.printStackTrace()
                            }

                        }

                        override fun onNext(productCategoryResponseModel: ResponseBody) {
                            // string() reads the whole body in one pass, so it cannot be read
                            // again later.
                            checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Acts only when data.status is true, passing data.url on to the download. A false status does
     * nothing, and JSON errors propagate to the caller's catch.
     */
    protected fun success1(getString: String) {
        val jsonObject = JSONObject(getString)
        val dataJObject = jsonObject.getJSONObject("data")
        val success = dataJObject.getBoolean("status")

        if (success) {
            val url = dataJObject.getString("url")
            downloadReceiptFile(url)
        }
    }

    @Throws(IOException::class)
    fun downloadReceiptFile(downloadPath: String) {
        // Resolves to <external storage>/UChat/temp, which is created when missing.
        val rootPath = Environment.getExternalStorageDirectory().toString()+ File.separator + "UChat"
        val receiptPath = rootPath + File.separator + "temp"
        val receiptDir = File(receiptPath)
        if (!receiptDir.isDirectory)
            receiptDir.mkdirs()

        // Creating the FileWriter makes an empty .nomedia file, or truncates an existing one. It
        // throws IOException if the directory could not be made, which is why the method declares
        // @Throws.
        val nomediafile = File(receiptDir, ".nomedia") //nomedia file to hide transaction receipts
        val fileWriter = FileWriter(nomediafile)
        fileWriter.flush()
        fileWriter.close()
        var downloadFolder: File? = null

        // The download runs on the Default dispatcher, so this method returns before the file
        // exists. Results come back only through the callback or a toast.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val connection = URL(downloadPath).openConnection() as HttpURLConnection
                try {
                    connection.connect()

                    // Uses a fixed name, so each download overwrites the previous receipt.
                    downloadFolder = File(receiptPath, "receipt.pdf")
                    val output = FileOutputStream(downloadFolder)
                    try {
                        // download the file
                        val input = connection.inputStream
                        try {
                            // Reads into a 1 MiB buffer. read returns -1 at end of stream, which
                            // stops the loop.
                            val data = ByteArray(1024 * 1024)
                            var count = input.read(data)
                            while (count > 0) {
                                output.write(data, 0, count)
                                count = input.read(data)
                            }
                        } finally {
                            // The nested finally blocks close the input, then the output, then
                            // disconnect, even when a read or write fails.
                            input.close()
                        }
                    } finally {
                        output.close()
                    }
                } finally {
                    connection.disconnect()
                }

                // Posted to the main thread only after every stream is closed, with the absolute
                // file and the stored serviceAPI code.
                CoroutineScope(Dispatchers.Main).launch {
                    serviceCallBack.onRequestComplete(downloadFolder!!.absoluteFile, serviceAPI)
                }
            } catch (e: IOException) {
                CoroutineScope(Dispatchers.Main).launch {
                    CustomToast.showCustomToast("Some error occured. Press back and try again.")
                }
            } catch (e: Exception) {
                CoroutineScope(Dispatchers.Main).launch {
                    CustomToast.showCustomToast("Failed to download image. Please check your internet connection.")
                }
            }
        }
    }

}
