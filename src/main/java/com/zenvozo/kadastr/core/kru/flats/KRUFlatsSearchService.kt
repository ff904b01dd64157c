/*
 * Queries the server's flats endpoint for a cadastral number and keeps only the records typed as
 * flat. The Retrofit client is built once per instance in init, from the account host read at
 * construction time, so search can then be called repeatedly on the same instance.
 */
package com.zenvozo.kadastr.core.kru.flats

import com.zenvozo.kadastr.core.server.Utilities
import com.zenvozo.kadastr.login.service.AccountService
import com.google.gson.GsonBuilder

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class KRUFlatsSearchService {

    @Transient
    private val _retrofitAPI: KRUFlatsRetrofitAPI
    /**
     * The host is read only when the service is created, so a later host change needs a new
     * instance. Retrofit requires the base URL to end with a slash.
     */
    private val _url = AccountService.getHost() + "/api/flats/"
    private val _retrofit: Retrofit

    val retrofitApi: KRUFlatsRetrofitAPI
        get() = _retrofitAPI

    init {
        val gsonBuilder = GsonBuilder()
        val gson = gsonBuilder.create()
        // Retrofit uses the first converter that accepts a type, so plain strings go to the
        // scalars converter and everything else goes to Gson.
        _retrofit = Retrofit.Builder()
                .client(Utilities.createProxyClient())
                .baseUrl(_url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        _retrofitAPI = _retrofit.create(KRUFlatsRetrofitAPI::class.java)
    }

    fun search(cadastreNumber: String): List<KRUFlatFeature> {
        val call: Call<List<KRUFlatFeature>> = _retrofitAPI.get(cadastreNumber)
        // This runs synchronously on the calling thread. Any thrown error becomes null, and an
        // unsuccessful response also has a null body, so both end as an empty list.
        val list = try {
            call.execute().body()
        }
        catch (e: Exception) { null }
        // Example: entries typed flat, flat and room yield the two flat entries.
        return (list ?: ArrayList()).filter { it.type == "flat" }
    }
}
