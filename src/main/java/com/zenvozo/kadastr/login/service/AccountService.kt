/*
 * Drives the account login flow against the server's account endpoint. Login posts a JSON body
 * with the login type and this device's key. If the reply holds an access token, the service
 * fetches the user info, saves an AccountEntity built from both, and maps the reply state to calls
 * on the optional output. Logout and updateInfo read the shared saved entity and write it back.
 * Every result arrives in Retrofit callbacks, and nothing is reported when output is null, so set
 * output before starting a call.
 */
package com.zenvozo.kadastr.login.service

import com.zenvozo.carrymap.controls.core.security.SecurityManager
import com.zenvozo.kadastr.account.entity.AccountEntity
import com.zenvozo.kadastr.core.server.Utilities
import com.zenvozo.kadastr.login.entity.LoginBaseResponse
import com.zenvozo.kadastr.login.entity.LoginResult
import com.zenvozo.kadastr.login.entity.LoginState
import com.zenvozo.kadastr.login.entity.LoginType
import com.zenvozo.kadastr.login.interactor.ILoginOutput
import com.google.gson.GsonBuilder
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class AccountService {
    var output: ILoginOutput? = null

    // Private
    private val _url = "$Host/egrn/account/"
    private val _retrofit: Retrofit
    @Transient
    private val _retrofitAPI: AccountRetrofitAPI

    val retrofitApi: AccountRetrofitAPI
        get() = _retrofitAPI

    init {
        val gson = GsonBuilder().create()
        _retrofit = Retrofit.Builder()
            .client(Utilities.createProxyClient())
            .baseUrl(_url)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        _retrofitAPI = _retrofit.create(AccountRetrofitAPI::class.java)
    }

    /**
     * Builds a URL to open outside the app rather than sending a request. Values are appended as
     * they are, and pair order follows HashMap iteration, giving for example
     * ".../auth?type=T&clientKey=K" once the trailing "&" is removed.
     */
    fun getOutsideAuthorizeURL(type: LoginType): String {
        val map: MutableMap<String, String> = HashMap()
        map["type"] = type.name
        val deviceID = SecurityManager().deviceID
        val clientKey = deviceID.label
        map["clientKey"] = clientKey

        val url = StringBuilder().append("${_url}auth?")
        for ((key, value) in map) {
            url.append(key).append("=").append(value).append("&")
        }

        return url.removeSuffix("&").toString()
    }

    fun authorize(target: String, loginType: LoginType) {
        authorizeImpl(target, null, loginType)
    }

    /**
     * Returns false without any network call when the code is null or empty. True only means the
     * request was started; the outcome arrives later through output.
     */
    fun authorize(authCode: String?): Boolean {
        val code = authCode ?: return false

        if (code.isEmpty())
            return false

        authorizeImpl(null, code, LoginType.Email)
        return true
    }

    /**
     * The completion is always invoked with null: at once when there is no stored token, otherwise
     * after the server replies or fails.
     */
    fun logout(completion: (String?) -> Unit) {
        val entity = AccountEntity.GetShared()
        val accessToken = entity?.tokenInfo?.token

        if (entity == null || accessToken == null || accessToken.isEmpty()) {
            completion.invoke(null)
            return
        }

        // The local session is cleared and saved before the request, so the user is logged out
        // even if the server call fails.
        entity.tokenInfo = null
        entity.userInfo = null
        entity.save()

        retrofitApi.logout("logout?token=$accessToken&clientKey=${getDeviceID()}")
            .enqueue(object : Callback<LoginBaseResponse> {
                override fun onFailure(call: Call<LoginBaseResponse>, t: Throwable) {
                    output?.loginOutputDidInfoChange(entity)
                    completion.invoke(null)
                }

                override fun onResponse(call: Call<LoginBaseResponse>, response: Response<LoginBaseResponse>) {
                    output?.loginOutputDidInfoChange(entity)
                    completion.invoke(null)
                }
            })
    }

    /**
     * Does nothing, and reports nothing, when there is no stored token or the fetch fails. On
     * success the saved entity is replaced by a new one built from the same token.
     */
    fun updateInfo() {
        val oldEntity = AccountEntity.GetShared()
        val accessToken = oldEntity?.tokenInfo?.token ?: return

        if (accessToken.isEmpty())
            return

        loadInfo(accessToken) { userInfo: AccountEntity.UserInfo? ->
            if (userInfo == null)
                return@loadInfo

            val entity = AccountEntity(accessToken, userInfo)
            entity.save()
            output?.loginOutputDidInfoChange(entity)
        }
    }

    // Helpers
    internal fun loadInfo(accessToken: String, completion: (userInfo: AccountEntity.UserInfo?) -> Unit) {
        // A non-2xx response has a null body(), so the completion gets null both for HTTP errors
        // and for network failures.
        retrofitApi.loadInfo("?token=$accessToken&clientKey=${getDeviceID()}")
            .enqueue(object : Callback<AccountEntity.UserInfo> {
                override fun onFailure(call: Call<AccountEntity.UserInfo>, t: Throwable) {
                    completion.invoke(null)
                }

                override fun onResponse(call: Call<AccountEntity.UserInfo>, response: Response<AccountEntity.UserInfo>) {
                    val result: AccountEntity.UserInfo? = response.body()
                    completion.invoke(result)
                }
            })
    }

    private fun getDeviceID(): String {
        val deviceID = SecurityManager().deviceID
        return deviceID.label
    }

    /**
     * The JSON always has "type" and "clientKey" and adds "target" or "authCode" only when
     * non-null.
     */
    private fun authorizeImpl(target: String?, authCode: String?, type: LoginType) {
        val map: MutableMap<String, String> = HashMap()
        map["type"] = type.name
        map["clientKey"] = getDeviceID()
        target?.let { map["target"] = it }
        authCode?.let { map["authCode"] = it }

        val jsonObject = JSONObject(map as Map<*, *>)
        val jsonObjectStr = jsonObject.toString()

        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObjectStr)

        val call = retrofitApi.login("auth", body)

        // The start notice fires before enqueue, so an observer sees it before any fail or finish
        // callback.
        output?.loginOutputDidStartLoad()
        call.enqueue(object : Callback<LoginResult> {
            override fun onFailure(call: Call<LoginResult>, t: Throwable) {
                output?.loginOutputDidFail(null)
            }

            override fun onResponse(call: Call<LoginResult>, response: Response<LoginResult>) {
                val result: LoginResult? = response.body()
                val stateStr = result?.state
                // Unknown state names map to None; a missing state with an error body means Error
                val state = if (stateStr != null)
                    LoginState.values().find { it.name == stateStr } ?: LoginState.None
                else if (response.errorBody() != null)
                    LoginState.Error
                else
                    LoginState.None

                val accessToken = result?.accessToken ?: ""

                // Without a token the state is still reported. For example, Pending with no token
                // calls loginOutputDidStartPending, and Succeeded with no token becomes a failure
                // in handle.
                if (accessToken.isEmpty())
                    return handle(state, null)

                // When the token is present but fetching the user info fails, handle gets a null
                // entity, so a Succeeded state is reported as a failure.
                loadInfo(accessToken) { userInfo: AccountEntity.UserInfo? ->
                    if (userInfo != null) {
                        val accountEntity = AccountEntity(accessToken, userInfo)
                        accountEntity.save()
                        handle(state, accountEntity)
                    } else {
                        handle(state, null)
                    }
                }
            }
        })
    }

    /**
     * Only Succeeded with a non-null entity produces finish followed by info change. None produces
     * no callback at all.
     */
    internal fun handle(state: LoginState, accountEntity: AccountEntity?) {
        when(state) {
            LoginState.Pending -> { output?.loginOutputDidStartPending() }
            LoginState.Succeeded ->  {
                if (accountEntity != null) {
                    output?.loginOutputDidFinish()
                    output?.loginOutputDidInfoChange(accountEntity)
                }
                else {
                    output?.loginOutputDidFail(null)
                }
            }
            LoginState.Error -> { output?.loginOutputDidFail(null) }
            LoginState.None -> { }
        }
    }


    companion object {
        private var Host: String = "https://service.example"

        fun getHost(): String {
            return Host
        }
    }
}
