package com.zenvozo.kadastr.login.presenter

import com.zenvozo.kadastr.login.entity.LoginType
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException

/**
 * Events of the login screen, handled by its presenter.
 */
interface ILoginViewHandler {
    fun loginViewDidLoad()
    fun loginViewDidSelect(loginType: LoginType)
    fun loginViewDidReceiveGoogleAccount(account: GoogleSignInAccount?, exception: ApiException?)
}
