package com.zenvozo.kadastr.core.kru.flats

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface KRUFlatsRetrofitAPI {
    /**
     * The flats of a building; the number resolves against the base URL ending in /api/flats/.
     */
    @GET
    fun get(@Url cadastreNumber: String): Call<List<KRUFlatFeature>>
}
