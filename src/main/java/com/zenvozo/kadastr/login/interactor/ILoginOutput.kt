package com.zenvozo.kadastr.login.interactor

import com.zenvozo.kadastr.account.entity.AccountEntity

/**
 * Receives the progress and outcome of a login and changes of the stored profile.
 */
interface ILoginOutput {
    fun loginOutputDidFinish()
    fun loginOutputDidStartPending()
    fun loginOutputDidStartLoad()
    fun loginOutputDidFail(errorMessage: String?)
    fun loginOutputDidInfoChange(entity: AccountEntity)
}
