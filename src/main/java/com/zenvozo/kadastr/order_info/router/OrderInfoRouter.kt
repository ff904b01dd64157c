/*
 * Routes order-info actions to the Android UI through a fragment that must be assigned first. It
 * shows a toast from a string resource, or opens a URL by starting an activity. When no intent can
 * be built, an info dialog shows the error message instead.
 */
package com.zenvozo.kadastr.order_info.router

import android.content.Intent
import android.widget.Toast
import com.zenvozo.ade.core.Result
import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.ade.ui.dialog.InfoDialog
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.ui.Activity

// ------------------------------------------------------------------------------//

open class OrderInfoRouter<DEActivity: Activity>: IOrderInfoRouter {

    open var fragment: DEFragment<DEActivity>? = null

    // ------------------------------------------------------------------------------//

    override fun orderInfoRouterPresentToast(messageRID: Int) {

        // Without a fragment or an attached context, nothing is shown.
        val context = this.fragment?.context ?: return

        Toast.makeText(context, messageRID, Toast.LENGTH_SHORT).show()
    }

    // ------------------------------------------------------------------------------//

    override fun orderInfoRouterPresent(url: String) {

        val fragment = this.fragment ?: return
        val result: Result<Intent> = AndroidUtils.openWebsite(url)

        if (result.isError) {
            // The dialog needs the fragment's activity; if that is null, the error is not shown
            // and the call just ends.
            val dialog = InfoDialog(fragment.castActivity ?: return)
            dialog.show(result.message)
            return
        }

        fragment.startActivity(result.data)
    }

    // ------------------------------------------------------------------------------//
}
