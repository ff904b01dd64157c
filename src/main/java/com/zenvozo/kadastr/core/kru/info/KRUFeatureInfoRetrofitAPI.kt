/*
 * Retrofit interface for the info endpoint. GET takes the request URL per call, and POST sends a
 * raw body to a given path, and both parse the reply into KRUFeatureInfo.
 */
package com.zenvozo.kadastr.core.kru.info

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface KRUFeatureInfoRetrofitAPI {
    @GET
    fun get(@Url url: String): Call<KRUFeatureInfo>

    @POST
    fun post(@Url method: String, @Body body: RequestBody): Call<KRUFeatureInfo>
}
