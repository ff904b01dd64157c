/*
 * Builds the account screen. createView makes the fragment and clears TempAccountService first.
 * createViewHandler wires a presenter, router and interactor around that view, with the view's
 * login output receiving the login service's results.
 */
package com.zenvozo.kadastr.account

import com.zenvozo.kadastr.account.interactor.AccountInteractor
import com.zenvozo.kadastr.account.presenter.AccountPresenter
import com.zenvozo.kadastr.account.presenter.IAccountViewHandler
import com.zenvozo.kadastr.account.router.AccountRouter
import com.zenvozo.kadastr.account.service.TempAccountService
import com.zenvozo.kadastr.account.view.AccountFragment
import com.zenvozo.kadastr.account.view.IAccountView
import java.lang.ref.WeakReference

class AccountBuilder<DEActivity : com.zenvozo.kadastr.ui.Activity> {

    fun createView(): IAccountView<DEActivity> {
        val view = AccountFragment<DEActivity>()
        TempAccountService().delete()
        return view
    }

    fun createViewHandler(view: IAccountView<DEActivity>): IAccountViewHandler {
        val presenter = AccountPresenter<DEActivity>()
        val router = AccountRouter<DEActivity>()
        val interactor = AccountInteractor()
        // The presenter and router hold the view only weakly, so a destroyed fragment can be
        // collected and their references may then read null.
        presenter.view = WeakReference(view)
        presenter.router = router
        presenter.interactor = interactor
        router.wFragment = WeakReference(view.accountViewFragment)
        interactor.loginService.output = view.accountViewLoginOutput
        return presenter
    }
}
