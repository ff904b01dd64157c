package com.zenvozo.kadastr.core.manager

import com.zenvozo.kadastr.core.models.identify.compounds.Attrs
import com.zenvozo.kadastr.core.models.identify.compounds.AttrsDeserializer
import com.zenvozo.kadastr.core.models.identify.compounds.Stat
import com.zenvozo.kadastr.core.models.identify.compounds.StatDeserializer
import com.zenvozo.kadastr.core.server.IdentifyRetrofitAPI
import com.zenvozo.kadastr.core.server.Utilities
import com.zenvozo.kadastr.core.utils.MapServiceParser
import com.google.gson.GsonBuilder
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Runs a query against one service base url, blocking the calling thread.
 */
class QueryService(base: String) {

    interface ICallBuilder<T> {
        fun createCall(api: IdentifyRetrofitAPI, query: String, headers: Map<String, String>): Call<T>
    }

    private val _api: IdentifyRetrofitAPI

    init {
        val gson = GsonBuilder()
            .registerTypeAdapter(Attrs::class.java, AttrsDeserializer())
            .registerTypeAdapter(Stat::class.java, StatDeserializer())
            .create()
        // Retrofit needs a base url that ends with "/".
        _api = Retrofit.Builder()
            .client(Utilities.createProxyClient())
            .baseUrl(if (base.endsWith("/")) base else "$base/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(IdentifyRetrofitAPI::class.java)
    }

    /**
     * A failed or empty answer is asked once more with the point shifted a little and a time
     * stamp added, so that no cached answer comes back. Throws when that fails too.
     */
    fun <T> loadQuery(parameters: QueryParameters, builder: ICallBuilder<T>): T {
        var error: Exception? = null
        for (attempt in 0..1) {
            if (attempt > 0) parameters.modify("timestamp", true)
            try {
                val body = builder.createCall(_api, parameters.getQuery(), MapServiceParser.getCustomHeaders()).execute().body()
                if (body != null) return body
            } catch (e: Exception) {
                error = e
            }
        }
        throw error ?: Exception("Empty response")
    }
}
