/*
 * Coordinates an account screen: view events arrive through the handler methods, data is loaded,
 * saved and logged out through the interactor, and messages, questions and photo choices go
 * through the router. The account data last loaded or saved sits in state.data, which edits change
 * in place and store as temporary data after each change. While view, interactor or router is
 * null, calls on it are skipped.
 */
package com.zenvozo.kadastr.account.presenter

import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.message.Message
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.entity.AccountViewData
import com.zenvozo.kadastr.account.entity.AccountViewDataRow
import com.zenvozo.kadastr.account.interactor.IAccountInteractor
import com.zenvozo.kadastr.account.router.IAccountRouter
import com.zenvozo.kadastr.account.view.IAccountView
import com.zenvozo.kadastr.ui.Activity

import java.io.File
import java.lang.ref.WeakReference

class AccountPresenter<DEActivity : Activity> : IAccountViewHandler {

    /**
     * Held weakly, so the presenter does not keep the view alive; once it is collected, every view
     * call here does nothing.
     */
    var view: WeakReference<IAccountView<DEActivity>>? = null
    var interactor: IAccountInteractor? = null
    var router: IAccountRouter? = null

    /**
     * Shared by all handlers as the single working copy of the account data.
     */
    val state = State()

    /* Base */

    override fun accountViewDidLoad() {
        this.view?.get()?.accountViewSetProgressHidden(false)
        // Progress is shown before the load and hidden in the callback, and the loaded data
        // replaces the state before the view applies it.
        this.interactor?.accountInteractorLoadData { data ->
            this.view?.get()?.accountViewSetProgressHidden(true)
            this.state.data = data
            this.view?.get()?.accountViewApply(data)
        }
    }

    override fun accountViewDidUnload() {
        this.view?.get()?.accountViewSetKeyboardHidden(true)
    }

    override fun accountViewAvatarDidClick() {
        this.view?.get()?.accountViewSetKeyboardHidden(true)
        this.router?.accountRouterPresentPhotoSelection { type ->
            if (type == null) {
                this.state.data?.avatar = null
                this.view?.get()?.accountViewApply(this.state.data)
            } else {
                this.view?.get()?.accountViewPresentPhotoSelection(type)
            }
        }
    }

    override fun accountViewExcerptsDidClick() {
        this.view?.get()?.accountViewSetKeyboardHidden(true)
        this.router?.accountRouterPresentExcerpts()
    }

    override fun accountViewLogoutDidClick() {
        this.view?.get()?.accountViewSetKeyboardHidden(true)
        this.router?.accountRouterPresentQuestion(ADE.getString(R.string.account_logout_question)) { isAccept ->
            if (!isAccept) return@accountRouterPresentQuestion
            this.logout()
        }
    }

    override fun accountViewSaveDidClick() {
        this.view?.get()?.accountViewSetKeyboardHidden(true)
        // Without loaded data there is nothing to save, and no event, progress or save request
        // follows.
        val data = this.state.data ?: return
        this.view?.get()?.getAccountViewFragment()?.logEvent("profile_save")
        this.view?.get()?.accountViewSetProgressHidden(false)
        this.interactor?.accountInteractorSave(data) { data, error ->
            this.view?.get()?.accountViewSetProgressHidden(true)
            // If the save returns no data, the state keeps the local edits, so the view reapplies
            // them next to the error.
            if (data != null) {
                this.state.data = data
            }
            error?.message?.also { this.router?.accountRouterPresent(it) }
            this.view?.get()?.accountViewApply(this.state.data)
        }
    }

    override fun accountViewRowViewDidClick(row: AccountViewDataRow) {
        // Passing false shows the keyboard for the tapped row.
        this.view?.get()?.accountViewSetKeyboardHidden(false)
    }

    /* Edit Text Delegate */

    override fun accountViewEditTextShouldBeChanged(text: String, row: AccountViewDataRow) {
        val data = this.state.data ?: return
        // Rows are matched by rowType, and identical text returns early, so the buttons are not
        // refreshed and no temporary save happens.
        val sourceRow = data.rows.find { it.rowType == row.rowType }
        if (sourceRow?.currentValue == text) return
        sourceRow?.currentValue = text
        // The view's row gets the text too, as it may be a different object from the row in the
        // state.
        row.currentValue = text
        this.view?.get()?.accountViewUpdateButtons()
        this.interactor?.accountInteractorSaveTempData(data)
    }

    /* Photo Delegate */

    override fun accountViewDidReceivePhoto(file: File?, errorMessage: Message?) {
        // A null file means no photo was received, and only the error description, if any, is
        // shown.
        if (file == null) {
            errorMessage?.also { this.router?.accountRouterPresent(it.description.toString()) }
            return
        }
        val avatar = this.interactor?.accountInteractorCreateAvatar(file)
        val data = this.state.data
        data?.avatar = avatar
        this.view?.get()?.accountViewApply(data)
        this.interactor?.accountInteractorSaveTempData(data)
    }

    /* Private Methods */

    private fun logout() {
        this.view?.get()?.getAccountViewFragment()?.logEvent("logout")
        this.view?.get()?.accountViewSetProgressHidden(false)
        this.interactor?.accountInteractorLogout { error ->
            this.view?.get()?.accountViewSetProgressHidden(true)
            // A null error means success and dismisses the screen; otherwise the error is shown
            // and the screen stays.
            if (error == null) {
                this.view?.get()?.accountViewDismiss()
            } else {
                this.router?.accountRouterPresent(error)
            }
        }
    }

    /* State */

    class State {
        var data: AccountViewData? = null
    }
}
