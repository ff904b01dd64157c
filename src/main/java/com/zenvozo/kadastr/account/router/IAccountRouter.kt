/*
 * Contract for showing account dialogs and the order list; the two completion-based methods
 * deliver the user's choice asynchronously.
 */
package com.zenvozo.kadastr.account.router

import com.zenvozo.kadastr.account.decommon.photo.DEPhotoController

interface IAccountRouter {
    fun accountRouterPresentPhotoSelection(completion: (type: DEPhotoController.SourceType?) -> Unit)
    fun accountRouterPresent(errorMessage: String)
    fun accountRouterPresentQuestion(question: String, completion: (isOk: Boolean) -> Unit)
    fun accountRouterPresentExcerpts()
}
