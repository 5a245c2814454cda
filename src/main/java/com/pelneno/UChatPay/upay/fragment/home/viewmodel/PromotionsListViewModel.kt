/*
 * Loads the promotions list from the "/api/promotions" path through the same ApiInterface method
 * used for exciting deals, then passes the raw JSON body to a ServiceCallBack with the caller's
 * request code. The call stores the activity, callback and code in fields, shows a progress bar,
 * runs the request on an IO thread and handles results on the main thread. onNext saves the body
 * text, onCompleted checks its "error" field to choose between success1 and an alert, and onError
 * covers HTTP and other failures.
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

class PromotionsListViewModel {

	private var getResult: String? = null
	/**
	 * Returned to onRequestComplete as given, and overwritten by each call, as are the two
	 * lateinit fields below.
	 */
	private var serviceAPI: Int = 0
	lateinit var mActivity: Activity
	lateinit var serviceCallBack: ServiceCallBack


	fun callPromotionsWebservice(activity: Activity, serviceCallBack: ServiceCallBack, serviceAPI: Int) {
		this.mActivity = activity
		this.serviceCallBack = serviceCallBack
		this.serviceAPI = serviceAPI

		try {
			AppProgressBar.getInstance().showProgress(mActivity)
			val accessToken = PrefManager.getPassaccessToken()
			val apiService = ApiClient.getApiClient().create(ApiInterface::class.java) as ApiInterface
			val call = apiService.callExcitingDealsAPI(AppConfig.PRODUCTION_URL + "/api/promotions", "Bearer " + accessToken, "application/json")

			call.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(object : Observer<ResponseBody> {
						var checkMerchanrCodeResponseModel: String = ""

						override fun onCompleted() {
							var strmsg = ""
							AppProgressBar.getInstance().cancelProgress()
							// An empty saved body, for instance when no onNext arrived, is treated
							// as a lost connection.
							if (checkMerchanrCodeResponseModel != null && checkMerchanrCodeResponseModel.length != 0) {
								try {
									val json = JSONObject(checkMerchanrCodeResponseModel)
									val error = json.getString("error")
									if (error.length == 0) {
										success1(checkMerchanrCodeResponseModel)

									} else {
										var message = ""

										run breaking@{
											try {
												val errorObj = JSONObject(error)
												message = errorObj.getString("message")
											} catch (e: Exception) {
												// An error that is not a JSON object carrying
												// "message" ends the block early, so the alert text
												// stays empty.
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
													// Each array item is joined with a blank line
													// between, so {"pin":["Too short","Digits only"]}
													// gives two lines separated by an empty one.
													for (n in 0 until jsalength) {
														val `val` = jsonArray.getString(n)
														if (strmsg.length == 0)
															strmsg += `val`
														else
															strmsg += "\n\n" + `val`
													}
												}
											} catch (e: Exception) {
												// A plain text message such as "Invalid token", or a
												// value that is not an array, replaces any partial
												// join with the whole message.
												strmsg = message
											}
										}
										AppProgressBar.getInstance().cancelProgress()
										BaseActivity.failedAlert(mActivity, strmsg, checkMerchanrCodeResponseModel)
									}

								} catch (e: Exception) {
									// Any exception in the try above, including one from a body
									// that is not JSON or lacks "error", sends the body on as a
									// success.
									success1(checkMerchanrCodeResponseModel)
								}

							} else {
								Utility.getInstance().nointernetConnection(mActivity)

							}
						}

						override fun onError(e: Throwable) {
							AppProgressBar.getInstance().cancelProgress()

							try {
								if (e is HttpException) {
									// A null error body makes !! throw, which the catch turns into
									// the connection alert.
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
			e.printStackTrace()
		}
	}

	protected fun success1(getString: String) {
		serviceCallBack.onRequestComplete(getString, serviceAPI)
	}
}
