/*
 * Runs login requests by handing them to an AccountService it creates itself, and that service's
 * output gets the load and failure callbacks. Email login goes straight to authorize. Google login
 * first fetches an OAuth token on a new thread, then posts authorize with that token through
 * DEMainThread.
 */
package com.zenvozo.kadastr.login.interactor

import android.content.Context
import com.zenvozo.kadastr.account.decommon.photo.DEMainThread
import com.zenvozo.kadastr.login.entity.LoginType
import com.zenvozo.kadastr.login.service.AccountService
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

 class LoginInteractor : ILoginInteractor {
    val service: AccountService = AccountService()

    override fun loginInteractorStartLogin(email: String) {
        service.authorize(email, LoginType.Email)
    }

    override fun loginInteractorGetOutsideAuthorizationURL(loginType: LoginType): String? {
        return service.getOutsideAuthorizeURL(loginType)
    }

    override fun loginInteractorStartLoginGoogle(context: Context?, account: GoogleSignInAccount?) {
        // A missing context is reported as a failure with no message, while a missing account
        // returns with no callback at all.
        if (context == null) {
            service.output?.loginOutputDidFail(null)
            return
        }
        val account = account ?: return

        service.output?.loginOutputDidStartLoad()
        // GoogleAuthUtil.getToken blocks, so it runs on its own thread. A user-recoverable error
        // becomes a null token and the Google failure message.
        val loginGoogleThread = Thread {
            val token = try {
                GoogleAuthUtil.getToken(context, account.account, getScopes())
            } catch (e: UserRecoverableAuthException) {
                null
            }
            if (token == null) {
                service.output?.loginOutputDidFail(LoginType.Google.getErrorMessage())
                return@Thread
            }
            DEMainThread.getInstance().post {
                service.authorize(token, LoginType.Google)
            }
        }
        loginGoogleThread.start()
    }

    // Builds the "oauth2:<scopes>" string expected by GoogleAuthUtil.getToken
    private fun getScopes(): String {
        // With the single scope, "oauth2:profile " is trimmed to "oauth2:profile", which drops the
        // space left after the last scope.
        val scopes = arrayListOf("profile")
        val scopesBuilder = StringBuilder()
        scopesBuilder.append("oauth2:")
        for (scope in scopes) {
            scopesBuilder.append(scope)
            scopesBuilder.append(" ")
        }
        return scopesBuilder.toString().trim()
    }


}
