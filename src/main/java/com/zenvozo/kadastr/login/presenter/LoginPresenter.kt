/*
 * Turns login screen events into actions. On load it gives the view every LoginType, and on a
 * selection it starts that type's flow and logs an event. Email goes through the router's dialog
 * and then the interactor, and VK opens a URL taken from the interactor. OK, Facebook and Google
 * are handed back to the view. A Google account received later is passed to the interactor with
 * the fragment's context.
 */
package com.zenvozo.kadastr.login.presenter

import com.zenvozo.kadastr.login.entity.LoginType
import com.zenvozo.kadastr.login.interactor.ILoginInteractor
import com.zenvozo.kadastr.login.router.ILoginRouter
import com.zenvozo.kadastr.login.view.ILoginView
import com.zenvozo.kadastr.ui.Activity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import java.lang.ref.WeakReference

 open class LoginPresenter<DEActivity : Activity> : ILoginViewHandler {

    /**
     * The view is held weakly, so once it is gone, calls on it are skipped.
     */
    var view: WeakReference<ILoginView<DEActivity>>? = null
    var interactor: ILoginInteractor? = null
    var router: ILoginRouter? = null

    override fun loginViewDidLoad() {
        view?.get()?.loginViewApply(LoginType.values())
    }

    override fun loginViewDidSelect(loginType: LoginType) {
        // The when covers each LoginType and yields the event name, which is logged after the flow
        // has started.
        val eventName: String = when (loginType) {
            LoginType.Email -> {
                presentEmailAuthorization()
                "login_email"
            }
            LoginType.VK -> {
                presentOutsideAuthorization(LoginType.VK)
                "login_vk"
            }
            LoginType.OK -> {
                view?.get()?.loginViewPresentOKAuthorization()
                "login_ok"
            }
            LoginType.Facebook -> {
                view?.get()?.loginViewPresentFacebookAuthorization()
                "login_fb"
            }
            LoginType.Google -> {
                view?.get()?.loginViewPresentGoogleAuthorization()
                "login_google"
            }
        }
        view?.get()?.loginViewFragment?.logEvent(eventName)
    }

    override fun loginViewDidReceiveGoogleAccount(account: GoogleSignInAccount?, exception: ApiException?) {
        // If the view is gone, the context is null and the interactor reports a failure.
        interactor?.loginInteractorStartLoginGoogle(view?.get()?.loginViewFragment?.context, account)
    }

    private fun presentEmailAuthorization() {
        router?.loginRouterPresentEmailQuestion { email ->
            if (email == null) return@loginRouterPresentEmailQuestion

            interactor?.loginInteractorStartLogin(email)
        }
    }

    private fun presentOutsideAuthorization(loginType: LoginType) {
        val authorizationURL = interactor?.loginInteractorGetOutsideAuthorizationURL(loginType) ?: return
        router?.loginRouterPresentOutsideURL(authorizationURL)
    }
}
