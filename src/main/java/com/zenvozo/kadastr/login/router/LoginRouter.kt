/*
 * Shows the screens the login presenter asks for, using the fragment it holds: an email input
 * dialog and an external website intent.
 */
package com.zenvozo.kadastr.login.router

import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.kadastr.R

 class LoginRouter : ILoginRouter {
    var fragment: Fragment? = null

    override fun loginRouterPresentEmailQuestion(completion: (String?) -> Unit) {

        val context = fragment?.context

        // Without a context no dialog can be built, so the caller gets null right away.
        if (context == null) {
            completion(null)
            return
        }

        MaterialDialog.Builder(context)
                .title(R.string.login_email_alert_title)
                .content(R.string.login_email_alert_message)
                .input(null, null, MaterialDialog.InputCallback { _, _ ->  })
                .positiveText(R.string.login_email_alert_proceed)
                .negativeText(R.string.cancel)
                .onPositive { dialog, _ ->
                    val inputEditText = dialog.inputEditText
                    // Text is read only when the positive button is pressed, and cancel never
                    // calls completion.
                    val text = inputEditText?.text.toString()

                    completion(text)
                }.show()
    }

    override fun loginRouterPresentOutsideURL(urlString: String) {
        val result = AndroidUtils.openWebsite(urlString)
        if (result.isError) {
            //TODO: handle error
            return
        }

        // The activity is started only when openWebsite returns no error.
        fragment?.startActivity(result.data)
    }
}
