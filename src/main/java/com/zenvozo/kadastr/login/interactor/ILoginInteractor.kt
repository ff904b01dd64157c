/*
 * Declares the login steps a presenter can ask for: email login, an outside authorization URL for
 * a login type, and Google sign-in.
 */
package com.zenvozo.kadastr.login.interactor

import android.content.Context
import com.zenvozo.kadastr.login.entity.LoginType
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

 interface ILoginInteractor {
    fun loginInteractorStartLogin(email: String)
    fun loginInteractorGetOutsideAuthorizationURL(loginType: LoginType): String?
    fun loginInteractorStartLoginGoogle(context: Context?, account: GoogleSignInAccount?)
}
