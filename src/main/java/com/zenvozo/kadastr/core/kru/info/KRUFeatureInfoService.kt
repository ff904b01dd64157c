/*
 * Loads feature info for one cadastre ID from the server's info endpoint. The constructor builds
 * an HTTP client from the proxy client with the given timeouts and puts a Retrofit instance over
 * it. The host is read once at construction. load then issues a blocking GET with the ID as the
 * relative URL.
 */
package com.zenvozo.kadastr.core.kru.info

import com.zenvozo.kadastr.core.server.Utilities
import com.zenvozo.kadastr.login.service.AccountService
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

open class KRUFeatureInfoService(timeout: Long) {

    @Transient
    private val _retrofitAPI: KRUFeatureInfoRetrofitAPI
    private val _url = AccountService.getHost() + "/api/info/"
    private val _retrofit: Retrofit

    val retrofitApi: KRUFeatureInfoRetrofitAPI
        get() = _retrofitAPI

    init {
        val gsonBuilder = GsonBuilder()
        val gson = gsonBuilder.create()

        // The timeout is in seconds and applies to both connecting and reading. newBuilder keeps
        // the proxy client's other settings.
        val client = Utilities.createProxyClient().newBuilder().apply {
            connectTimeout(timeout, TimeUnit.SECONDS)
            readTimeout(timeout, TimeUnit.SECONDS)
        }.build()

        _retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl(_url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        _retrofitAPI = _retrofit.create(KRUFeatureInfoRetrofitAPI::class.java)
    }

    /**
     * This blocks the calling thread. Network errors propagate to the caller, while a non-success
     * response returns null. The ID is resolved against the base URL, so slashes in it change the
     * path.
     */
    @Throws(Exception::class)
    fun load(cadastreID: String): KRUFeatureInfo? =
        _retrofitAPI.get(cadastreID).execute().body()
}
