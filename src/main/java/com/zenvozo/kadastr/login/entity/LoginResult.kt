package com.zenvozo.kadastr.login.entity

/** Answer to a login request: its state and, once succeeded, the access token. */
class LoginResult : LoginBaseResponse() {
    var accessToken: String? = null
}
