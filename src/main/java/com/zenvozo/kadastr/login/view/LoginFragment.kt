/*
 * Shows the login ways in a list and passes taps, the back button and Google sign-in results to a
 * handler, which answers through the ILoginView methods. The handler is built in onCreate and the
 * list is found in onFindViews. Only after that is the handler told that the screen has loaded, so
 * its reply can fill the list. Browser logins report a failure to the activity's login output, and
 * Google sign-in goes through a nested intent controller.
 */
package com.zenvozo.kadastr.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.ade.ui.adapter.LayoutAdapter
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.account.decommon.DEIntentController
import com.zenvozo.kadastr.login.LoginBuilder
import com.zenvozo.kadastr.login.entity.LoginType
import com.zenvozo.kadastr.login.interactor.ILoginOutput
import com.zenvozo.kadastr.login.presenter.ILoginViewHandler
import com.zenvozo.kadastr.login.service.AccountService
import com.zenvozo.kadastr.ui.Activity

/**
 * Login screen: the list of login ways. Google signs in on the device; Facebook and OK, like VK,
 * log in on the account server's page in the browser.
 */
@Layout(layoutName = "frg_login")
open class LoginFragment<DEActivity : Activity> : DEFragment<DEActivity>(), ILoginView<DEActivity> {

    /**
     * Null until onCreate builds it, and every call goes through ?., so events before then are
     * dropped; a subclass may override it.
     */
    open var handler: ILoginViewHandler? = null
    private var _listView: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = LoginBuilder<DEActivity>().createViewHandler(this)
    }

    override fun onFindViews() {
        super.onFindViews()
        _listView = findViewById(R.id.frg_login_list)
    }

    override fun onPostFindViews(savedInstanceState: Bundle?) {
        super.onPostFindViews(savedInstanceState)
        // Runs after onFindViews has set _listView; the handler may reply by calling
        // loginViewApply, which would otherwise find no list and drop the adapter.
        handler?.loginViewDidLoad()
    }

    override fun onSetListeners() {
        super.onSetListeners()
        findViewById<View>(R.id.frg_login_back_button).setOnClickListener { dismiss() }
        // The list holds the LoginType items set by loginViewApply, so the tapped item is cast
        // back to LoginType for the handler.
        _listView?.setOnItemClickListener { parent, _, position, _ ->
            handler?.loginViewDidSelect(parent.getItemAtPosition(position) as LoginType)
        }
    }

    private fun presentOutsideAuthorization(type: LoginType) {
        // A new AccountService builds the authorization URL for this type, and openWebsite returns
        // either an error or an intent to start.
        val result = AndroidUtils.openWebsite(AccountService().getOutsideAuthorizeURL(type))
        if (result.isError) {
            // Reports the failure with the type's own message; if the output is null, nothing is
            // reported and no page opens.
            getLoginViewOutput()?.loginOutputDidFail(type.getErrorMessage())
            return
        }
        startActivity(result.data)
    }

    // region ILoginView
    override fun getLoginViewFragment(): DEFragment<DEActivity> = this
    /**
     * The expression is evaluated on each call, so the output is whatever presenter the host
     * activity holds at that moment.
     */
    override fun getLoginViewOutput(): ILoginOutput? = castActivity.loginResultPresenter

    override fun loginViewApply(types: Array<LoginType>) {
        // Each call builds a new adapter, so the list shows exactly the given types and replaces
        // any earlier set; an empty array leaves the list empty.
        val adapter = LoginTypeAdapter(requireContext())
        adapter.setAll(types.toList())
        _listView?.adapter = adapter
    }

    override fun loginViewPresentOKAuthorization() = presentOutsideAuthorization(LoginType.OK)
    override fun loginViewPresentFacebookAuthorization() = presentOutsideAuthorization(LoginType.Facebook)
    /**
     * Google does not open the browser; the controller is presented, and its result returns
     * through handleActivityResult.
     */
    override fun loginViewPresentGoogleAuthorization() = present(GoogleSignInController())
    // endregion

    /** Runs Google sign-in and hands the chosen account to the handler. */
    class GoogleSignInController<DEActivity : Activity> : DEIntentController<DEActivity>(9001) {
        override fun createIntent(context: Context): Intent =
            GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN).signInIntent

        override fun handleActivityResult(fragment: DEFragment<DEActivity>, requestCode: Int, resultCode: Int, intent: Intent?) {
            // Passes the account read from the returned intent, with a null exception; the
            // fragment is cast with as?, so a result delivered to another fragment type reaches no
            // handler.
            val account = GoogleSignIn.getSignedInAccountFromIntent(intent).result
            (fragment as? LoginFragment<DEActivity>)?.handler?.loginViewDidReceiveGoogleAccount(account, null)
        }
    }

    @com.zenvozo.ade.ui.adapter.Layout(layoutName = "frg_login_item")
    class LoginTypeAdapter(context: Context) : LayoutAdapter<LoginType, LoginTypeAdapter.Holder>(context) {
        class Holder(rootView: View) : ViewsHolder(rootView) {
            val imageView: ImageView? = findViewById(R.id.frg_login_item_image)
            val titleView: TextView? = findViewById(R.id.frg_login_item_title)
        }

        override fun onCreateHolder(rootView: View) = Holder(rootView)

        /**
         * Either argument may be null: a null holder changes nothing, and a null item sets the
         * image and the title to null, which clears them.
         */
        override fun onLoadContent(holder: Holder?, item: LoginType?, position: Int) {
            holder?.imageView?.setImageBitmap(item?.getImage())
            holder?.titleView?.text = item?.getTitle()
        }
    }
}
