/*
 * Declares the account HTTP calls for Retrofit. Every endpoint takes its full relative path
 * through @Url, which is resolved against the caller's base URL, so GET calls carry their query
 * string inside that argument.
 */
package com.zenvozo.kadastr.login.service

import com.zenvozo.kadastr.account.entity.AccountEntity
import com.zenvozo.kadastr.login.entity.LoginBaseResponse
import com.zenvozo.kadastr.login.entity.LoginResult
import com.zenvozo.kadastr.orderlist.entity.OrdersResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface AccountRetrofitAPI {

    @GET
    fun loadInfo(@Url url: String): Call<AccountEntity.UserInfo>

    @GET
    fun loadOrders(@Url url: String): Call<OrdersResult>

    @GET
    fun logout(@Url url: String): Call<LoginBaseResponse>

    /**
     * Login and save send a prebuilt RequestBody as it is, so the caller chooses the content type.
     */
    @POST
    fun login(@Url method: String?, @Body body: RequestBody?): Call<LoginResult>

    @POST
    fun save(@Url method: String?, @Body body: RequestBody?): Call<AccountEntity.UserInfo>
}
