/*
 * Wires up the login module: it creates a LoginPresenter, a LoginRouter and a LoginInteractor and
 * links them, with the presenter holding the view only weakly. The router gets the view's
 * fragment, the interactor's service gets the view's output, and the presenter is returned as the
 * handler.
 */
package com.zenvozo.kadastr.login

import androidx.fragment.app.Fragment
import com.zenvozo.kadastr.login.interactor.LoginInteractor
import com.zenvozo.kadastr.login.presenter.ILoginViewHandler
import com.zenvozo.kadastr.login.presenter.LoginPresenter
import com.zenvozo.kadastr.login.router.LoginRouter
import com.zenvozo.kadastr.login.view.ILoginView
import com.zenvozo.kadastr.ui.Activity
import java.lang.ref.WeakReference

class LoginBuilder<DEActivity : Activity> {

    fun createViewHandler(view: ILoginView<DEActivity>) : ILoginViewHandler {

        val viewHandler = LoginPresenter<DEActivity>()
        val router = LoginRouter()
        val interactor = LoginInteractor()

        viewHandler.view = WeakReference(view)
        viewHandler.router = router
        viewHandler.interactor = interactor

        // The cast throws if the view's fragment is not a Fragment.
        router.fragment = view.getLoginViewFragment() as Fragment
        interactor.service.output = view.getLoginViewOutput()

        return viewHandler
    }
}
