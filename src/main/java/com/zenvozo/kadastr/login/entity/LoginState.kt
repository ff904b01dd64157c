package com.zenvozo.kadastr.login.entity

/** State of a login as the account server names it. */
enum class LoginState {
    None,
    Pending,
    Succeeded,
    Error
}
