package com.pelneno.UChatPay.upay.net

import com.pelneno.UChatPay.upay.utility.AppConfig

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

/**
 * The Retrofit clients behind ApiInterface, each built once: getApiClient() on the main API
 * (AppConfig.PRODUCTION_URL) and getFCMApiClient() on the maintenance-check host
 * (AppConfig.FCM_LIVE_URL). Request models go out as JSON (Gson), calls come back as RxJava 1
 * Observables. The base has no path, so "api/x" and "/api/x" reach the same place; @Url calls
 * carry their own full address.
 */
object ApiClient {

    private val retrofit: Retrofit by lazy { build(AppConfig.PRODUCTION_URL) }

    private val fcmRetrofit: Retrofit by lazy { build(AppConfig.FCM_LIVE_URL) }

    @JvmStatic
    fun getApiClient(): Retrofit = retrofit

    @JvmStatic
    fun getFCMApiClient(): Retrofit = fcmRetrofit

    /** Kotlin callers' property form of getApiClient(). */
    val apiClient: Retrofit
        @JvmName("apiClientProperty") get() = retrofit

    private fun build(baseUrl: String): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
    }
}
