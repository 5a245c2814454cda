/*
 * Fetches the exciting-deals list with the stored access token and hands the raw JSON body to a
 * ServiceCallBack, or shows an alert instead. callExcitingDealsWebservice stores the activity,
 * callback and request code in fields, shows a progress bar, runs the request on an IO thread and
 * handles results on the main thread. onNext keeps the body text, then onCompleted chooses between
 * success1, a joined error alert and the no-connection handling, while onError covers HTTP and
 * other failures. Each call overwrites the fields, so success1 reports through the callback from
 * the latest call.
 */
package com.pelneno.UChatPay.upay.fragment.home.viewmodel

import android.app.Activity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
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

class ExcitingDealsListViewModel {

	private var getResult: String? = null
	/**
	 * Echoed back unchanged to onRequestComplete so one callback can tell which request finished.
	 */
	private var serviceAPI: Int = 0
	/**
	 * Both lateinit fields are set at the start of each call, and success1 and the alerts read
	 * them, so they must be assigned before any response arrives.
	 */
	lateinit var mActivity: Activity
	lateinit var serviceCallBack: ServiceCallBack


	fun callExcitingDealsWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
		this.mActivity = activity
		this.serviceCallBack = serviceCallBack
		this.serviceAPI = serviceAPI

		try {
			AppProgressBar.getInstance().showProgress(mActivity)
			val accessToken = PrefManager.getPassaccessToken()
			val apiService = ApiClient.getApiClient().create(ApiInterface::class.java) as ApiInterface
			val call = apiService.callExcitingDealsAPI(AppConfig.PRODUCTION_URL + "/api/exciting-deals", "Bearer " + accessToken, "application/json")

			call.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(object : Observer<ResponseBody> {
						var checkMerchanrCodeResponseModel: String = ""

						override fun onCompleted() {
							var strmsg = ""
							AppProgressBar.getInstance().cancelProgress()
							// An empty body, as when no onNext delivered one, goes to the
							// no-connection handling in the else branch.
							if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel.length != 0) {
								var parsed = false
								try {
									val json = JSONObject(checkMerchanrCodeResponseModel)
									val error = json.getString("error")
									parsed = true
									// An empty "error" string means success, and the whole body
									// goes to the callback.
									if (error.length == 0) {
										success1(checkMerchanrCodeResponseModel)

									} else {
										var message = ""

										run breaking@{
											try {
												val errorObj = JSONObject(error)
												message = errorObj.getString("message")
											} catch (e: Exception) {
												// If error is not an object with a "message", the
												// block ends with strmsg still empty, so the alert
												// gets an empty text.
												return@breaking
											}

											// Join per-field validation messages; plain text messages are shown as they are
											try {
												val jsonobj = JSONObject(message)
												val keys = jsonobj.keys()
												while (keys.hasNext()) {
													val key = keys.next()
													val value = jsonobj.getString(key)
													val jsonArray = JSONArray(value)
													val jsalength = jsonArray.length()
													// For {"amount":["Required"],"pin":["Too short"]}
													// this yields "Required", a blank line, then "Too
													// short".
													for (n in 0 until jsalength) {
														val `val` = jsonArray.getString(n)
														if (strmsg.length == 0)
															strmsg += `val`
														else
															strmsg += "\n\n" + `val`
													}
												}
											} catch (e: Exception) {
												// This also replaces anything joined so far, for
												// instance when a value is not an array.
												strmsg = message
											}
										}
										AppProgressBar.getInstance().cancelProgress()
										BaseActivity.failedAlert(mActivity, strmsg, checkMerchanrCodeResponseModel)
									}

								} catch (e: Exception) {
									// A parse failure before "error" is read, including a body with
									// no "error" key, is passed on as success.
									if (!parsed) success1(checkMerchanrCodeResponseModel)
								}

							} else {
								Utility.getInstance().nointernetConnection(mActivity)

							}
						}

						override fun onError(e: Throwable) {
							AppProgressBar.getInstance().cancelProgress()

							try {
								if (e is HttpException) {
									// A missing error body makes !! throw, which lands in the
									// catch below and shows the connection alert.
									val responseBody = (e).response().errorBody()!!
									val errNew = responseBody.string()

									Utility.getInstance().onErrorResponse(mActivity, errNew)
								} else {
									Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
								}
							} catch (exception: Exception) {
								Utility.getInstance().failedAlert(mActivity, mActivity.resources.getString(R.string.plz_check_internet_connection), mActivity.resources.getString(R.string.plz_check_internet_connection))
								exception.printStackTrace()
							}

						}

						override fun onNext(productCategoryResponseModel: ResponseBody) {
							checkMerchanrCodeResponseModel = productCategoryResponseModel.string()
						}
					})
		} catch (e: Exception) {
			// Failures while building or subscribing are only printed, and the callback is not
			// told.
			e.printStackTrace()
		}
	}

	/**
	 * Passes the raw body and the stored request code to the callback.
	 */
	protected fun success1(getString: String) {
		serviceCallBack.onRequestComplete(getString, serviceAPI)
	}
}
