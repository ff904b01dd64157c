package com.zenvozo.kadastr.login.router

/**
 * Dialogs and pages the login screen opens.
 */
interface ILoginRouter {
    fun loginRouterPresentEmailQuestion(completion: (String?) -> Unit)
    fun loginRouterPresentOutsideURL(urlString: String)
}
