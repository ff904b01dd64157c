/*
 * Routes the order list's outcomes to the screen through the fragment held in `fragment`. A
 * message becomes a short toast, creating an order opens a web page whose address comes from a
 * string resource, and choosing an order adds an order-info fragment on top. Each method returns
 * without effect while the fragment, its context or its activity is null, so `fragment` must be
 * assigned before routing does anything.
 */
package com.zenvozo.kadastr.orderlist.router

import android.widget.Toast


import com.zenvozo.ade.core.util.AndroidUtils
import com.zenvozo.ade.ui.dialog.InfoDialog
import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.order_info.OrderInfoBuilder
import com.zenvozo.kadastr.orderlist.entity.OrderInfo
import com.zenvozo.kadastr.ui.Activity

class OrderListRouter<DEActivity: Activity> : IOrderListRouter {
    var fragment: DEFragment<DEActivity>? = null

    override fun orderListRouterPresentMessage(message: String) {
        val context = fragment?.context ?: return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun orderListRouterPresentCreateOrder() {
        val fragment = fragment ?: return
        val result = AndroidUtils.openWebsite(fragment.getString(R.string.excerpts_url))
        // On an error the message is shown in an InfoDialog, and the returned intent is started
        // only when there is no error.
        if (result.isError) {
            val activity = fragment.castActivity ?: return
            InfoDialog(activity).show(result.message)
        } else {
            fragment.startActivity(result.data)
        }
    }

    override fun orderListRouterPresentOrder(orderItem: OrderInfo) {
        val activity = fragment?.castActivity ?: return
        val view = OrderInfoBuilder<DEActivity>().createView(orderItem).orderInfoViewFragment
        // The order-info fragment is added over the help container rather than replacing it, and
        // is tagged with its class name.
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.act_slide_in_left, R.anim.act_slide_out_left)
            .add(R.id.act_main_help_fragment, view, view::class.java.toString())
            .commit()
    }
}
