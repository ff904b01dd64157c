/*
 * Turns a URL template and a cadastre feature into a concrete URL and opens it, either in an
 * external browser or in the in-app WebActivity, or else shows an error dialog.
 * newOrderRouterPresentTemplate fills the placeholders, waits for the Firebase messaging token,
 * and then hands everything to presentURL. Both paths reach the screen only through the weakly
 * held fragment in wFragment, so it must be assigned first; without it every call does nothing.
 */
package com.zenvozo.kadastr.new_order.router

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.ade.core.ADE
import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.ade.ui.dialog.InfoDialog
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.account.entity.AccountEntity
import com.zenvozo.kadastr.core.main.entity.CadastreFeature
import com.zenvozo.kadastr.ui.Activity
import com.zenvozo.kadastr.ui.screen.WebActivity
import com.google.firebase.messaging.FirebaseMessaging

import java.lang.ref.WeakReference

internal open class NewOrderRouter<DEActivity : Activity> : INewOrderRouter {

    /**
     * Held weakly so the router does not keep the fragment alive; when it is unset or cleared,
     * presentURL and the error dialog return without doing anything.
     */
    var wFragment: WeakReference<DEFragment<DEActivity>>? = null

    private fun presentURL(url: String, fcmToken: String, isExternal: Boolean
                           , isClearCookie: Boolean, logBundle: Bundle){
        val fragment = wFragment?.get() ?: return
        val activity = fragment.getCastActivity() ?: return

        activity.getFirebaseAnalytics().logEvent("excerpt_select", logBundle)

        // Built only to ask the package manager whether any app can handle an http view intent; if
        // none can, the page falls back to the in-app web view even when isExternal is true.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"))
        val resolveInfo = ADE.getContext().packageManager.queryIntentActivities(browserIntent, 0)

        // The token is appended as a URL fragment, e.g. url "a/order" with token "t1" gives
        // "a/order#t1"; an empty token leaves the url unchanged.
        val fullUrl = url + if (fcmToken.length > 0) "#$fcmToken" else ""

        if (isExternal && resolveInfo.isNotEmpty()) {
            val intentResult = AndroidUtils.openWebsite(fullUrl)
            // A null result or an error result shows the result's message in an info dialog
            // instead of starting an activity.
            if (intentResult == null || intentResult.isError) {
                val dialog = InfoDialog(activity)
                dialog.show(intentResult?.message)
            }
            else {
                fragment.startActivity(intentResult.data)
            }

        }
        else {
            // Show the page in the in-app web view
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra(WebActivity.INTENT_KEY_URL_TEMPLATE_KEY, fullUrl)
            // The clear-cookies extra is only added when requested, so otherwise WebActivity
            // receives no such key.
            if (isClearCookie) {
                intent.putExtra(WebActivity.INTENT_KEY_IS_CLEAR_COOKIES, true)
            }
            fragment.startActivity(intent)
        }
    }

    override fun newOrderRouterPresentTemplate(template: String, entity: CadastreFeature, isExternal: Boolean, isClearCookie: Boolean) {
        // Nothing happens for a feature without a cadastre number.
        val cadastreNumber = entity.cadastreNumber ?: return
        // E.g. template "x?n={cad_num}" with number "77:01" becomes "x?n=77:01"; the number is
        // inserted as is, without URL encoding.
        val url = template.replace("{cad_num}", cadastreNumber)
        val urlTemplate = if (url.contains("{user_email}")) {
            //Add current account user email to url
            val userInfo = AccountEntity.GetShared().userInfo
            // Without a signed-in user or an email, the placeholder is replaced by an empty
            // string.
            url.replace("{user_email}", userInfo?.email ?: "")
        }
        else url

        val firebaseMessaging = FirebaseMessaging.getInstance()
        // The URL is opened only once the token request finishes, asynchronously; a failed request
        // or a null result still opens it, with an empty token, and the bundle logs the cadastre
        // number and filled URL as the excerpt_select analytics event.
        firebaseMessaging.getToken().addOnCompleteListener({ task ->
            val token = if (task.isSuccessful) task.result ?: "" else ""
            val bundle = Bundle()
            bundle.putString("cadastre_number", cadastreNumber)
            bundle.putString("url", urlTemplate)

            presentURL(urlTemplate, token, isExternal, isClearCookie, bundle)
        })
    }

    override fun newOrderRouterPresentErrorMessage(errorMessage: String) {
        // Needs both the fragment and its context; if either is gone, no dialog is shown.
        val fragment = wFragment?.get() ?: return
        val context = fragment.getContext() ?: return

        MaterialDialog.Builder(context)
                .title(R.string.header_sorry)
                .content(errorMessage)
                .positiveText(R.string.ok)
                .show()
    }
}
