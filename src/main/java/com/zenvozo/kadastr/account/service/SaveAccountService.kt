/*
 * Sends edited account user info to the server and, on success, stores the returned info as the
 * shared account. It requires a non-empty token from the shared account and the view data's
 * userInfo; without either, completion runs at once with both arguments null. Otherwise the
 * request is enqueued. Completion then runs later from the Retrofit callback, either with an
 * AccountError or with new view data and a null error.
 */
package com.zenvozo.kadastr.account.service

import com.zenvozo.kadastr.account.entity.AccountEntity
import com.zenvozo.kadastr.account.entity.AccountError
import com.zenvozo.kadastr.account.entity.AccountViewData
import com.zenvozo.kadastr.account.entity.createViewData
import com.zenvozo.kadastr.login.entity.LoginState
import com.zenvozo.kadastr.login.interactor.ILoginOutput
import com.zenvozo.kadastr.login.service.AccountService
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

fun AccountService.save(accountViewData: AccountViewData, completion: (viewData: AccountViewData?, accountError: AccountError?) -> Unit) {
    val account = AccountEntity.GetShared()
    val token = account?.tokenInfo?.token
    if (token == null || token.isEmpty()) {
        completion(null, null)
        return
    }

    val userInfo = accountViewData.userInfo
    if (userInfo == null) {
        completion(null, null)
        return
    }

    val jsonObject = Gson().toJson(userInfo)
    val request = RequestBody.create(
        MediaType.parse("application/json; charset=utf-8"),
        jsonObject
    )

    // The token travels as a query string passed as the first argument of save.
    val call = this.retrofitApi.save("?token=${token}", request)
    call.enqueue(object: Callback<AccountEntity.UserInfo> {
        override fun onFailure(call: Call<AccountEntity.UserInfo>?, t: Throwable?) {
            completion(null, AccountError.UpdateCommon)
        }

        override fun onResponse(call: Call<AccountEntity.UserInfo>?, response: Response<AccountEntity.UserInfo>?) {
            val info = response?.body()

            // Retrofit gives a null body for non-2xx replies, which makes info null. Its state
            // then differs from Succeeded, so the error branch runs.
            if (info?.state != LoginState.Succeeded.name) {
                val errorCode = info?.errorCode
                val error =
                    if (errorCode == null) {
                        AccountError.UpdateCommon
                    } else {
                        // errorCode is matched to an AccountError constant by name; a code equal
                        // to no constant name falls back to UpdateCommon.
                        AccountError.values().firstOrNull() {
                            it.name == errorCode
                        } ?: AccountError.UpdateCommon
                    }
                completion(null, error)
                return
            }

            // The response info replaces the shared userInfo and is persisted before output is
            // told of the change and before completion runs.
            val shared = AccountEntity.GetShared()
            shared.userInfo = info
            shared.save()

            val viewData = shared.createViewData()
            this@save.output?.loginOutputDidInfoChange(shared)
            completion(viewData, null)
        }
    })
}
