/*
 * Declares the order-list screen calls. Set replaces the rows and shows a message, add appends a
 * further page, and two flags hide or show the main and the extending progress.
 */
package com.zenvozo.kadastr.orderlist.view

import com.zenvozo.kadastr.account.decommon.DEFragment
import com.zenvozo.kadastr.ui.Activity

/**
 * The order-list screen as its presenter sees it.
 */
interface IOrderListView<DEActivity : Activity> {
    val orderListViewFragment: DEFragment<DEActivity>
    fun orderListViewSet(items: List<IOrderListItem>, message: String)
    fun orderListViewAdd(items: List<IOrderListItem>)
    fun orderListViewSetProgressHidden(progressHidden: Boolean)
    fun orderListViewSetExtendingProgressHidden(extendingProgressHidden: Boolean)
}
