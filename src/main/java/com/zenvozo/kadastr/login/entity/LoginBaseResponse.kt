package com.zenvozo.kadastr.login.entity

/** Answer of the account server with no data of its own. */
open class LoginBaseResponse {
    var state: String? = null
    var errorCode: String? = null
}
